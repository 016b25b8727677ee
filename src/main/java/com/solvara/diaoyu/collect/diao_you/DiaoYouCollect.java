/*
 * Keeps DiaoYouCollectItem entries in insertion order; unlike AdCollect it does not implement
 * Serializable, so Java serialization rejects it.
 */
package com.solvara.diaoyu.collect.diao_you;

import java.util.ArrayList;

public class DiaoYouCollect {
    private ArrayList<DiaoYouCollectItem> list = new ArrayList<>();

    public void addItem(DiaoYouCollectItem item) {
        list.add(item);
    }

    public ArrayList<DiaoYouCollectItem> getList() {
        return list;
    }
}
