/*
 * Plain pair of an int cateId and a string flag, with no methods.
 */
package com.solvara.diaoyu.collect.video;

public class SearchCollectItem {

    public int cateId;
    public String flag;
}
