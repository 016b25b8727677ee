/*
 * Pairs a category type code with its title.
 */
package com.solvara.diaoyu.collect.live;

public class LiveCateItem {
    public int type;
    public String title;//分类名字
}
