/*
 * Collects LiveCollectItem entries in insertion order; getArrayList returns the backing list
 * itself, so callers' edits change it.
 */
package com.solvara.diaoyu.collect.live;

import java.util.ArrayList;

public class LiveCollect {
    private ArrayList<LiveCollectItem> arrayList = new ArrayList<>();

    public void addLive(LiveCollectItem liveCollectItem) {
        arrayList.add(liveCollectItem);
    }

    public ArrayList<LiveCollectItem> getArrayList() {
        return arrayList;
    }
}
