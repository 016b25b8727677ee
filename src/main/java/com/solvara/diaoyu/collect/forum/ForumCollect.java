/*
 * Serializable holder for ForumCollectItem posts in insertion order; addList appends one, and
 * getList returns that same list, not a copy.
 */
package com.solvara.diaoyu.collect.forum;

import java.io.Serializable;
import java.util.ArrayList;

public class ForumCollect implements Serializable {
    private ArrayList<ForumCollectItem> list = new ArrayList<>();

    public void addList(ForumCollectItem forumCollectItem) {
        list.add(forumCollectItem);
    }

    public ArrayList<ForumCollectItem> getList() {
        return list;
    }
}
