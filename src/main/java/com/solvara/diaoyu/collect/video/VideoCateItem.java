/*
 * Plain record whose pic and picBig default to empty strings and whose flags defaults to an empty
 * array, so none of these three start null.
 */
package com.solvara.diaoyu.collect.video;

public class VideoCateItem {
    public int id;
    public String title;

    public String pic = "";
    public String picBig = "";

    public String[] flags = new String[]{};
}
