/*
 * Pairs a LiveCateItem with its LiveCollectItem entries; addItem appends, and arrayList() returns
 * that same list, not a copy.
 */
package com.solvara.diaoyu.collect.live;

import java.util.ArrayList;

public class LiveCateListItem {
    public LiveCateItem cateItem;
    private ArrayList<LiveCollectItem> arrayList = new ArrayList<>();

    public void addItem(LiveCollectItem item) {
        arrayList.add(item);
    }

    public ArrayList<LiveCollectItem> arrayList() {
        return arrayList;
    }
}
