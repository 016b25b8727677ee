/*
 * Gathers AdCollectItem entries in insertion order in one serializable list that callers append to
 * and read back.
 */
package com.solvara.diaoyu.collect.ad;

import java.io.Serializable;
import java.util.ArrayList;

public class AdCollect implements Serializable {
    private ArrayList<AdCollectItem> list = new ArrayList<>();

    public void addItem(AdCollectItem item) {
        list.add(item);
    }

    public ArrayList<AdCollectItem> getList() {
        return list;
    }
}
