/*
 * Groups a title and category with an ordered list of ForumTempItem parts; dateline is a long
 * starting at 0, and type starts at 1.
 */
package com.solvara.diaoyu.collect.forum;

import java.util.ArrayList;

public class ForumListTempItem {
    public int id;
    public String title = "";
    public int cateId = 0;
    public ArrayList<ForumTempItem> arrayList = new ArrayList<>();
    public long dateline = 0;
    public int type = 1;
}
