/*
 * Serializable record of one forum category; postNum is a string that starts as "0".
 */
package com.solvara.diaoyu.collect.item;

import java.io.Serializable;

public class ForumCateCollectItem implements Serializable{
    public int cateId;//分区id
    public String title;//分区名字
    public String icon;//分区的图标
    public String describe;//分区描述
    public String postNum = "0";
}
