/*
 * Holds store items in insertion order; getList returns the internal list, so edits made through
 * it change this object.
 */
package com.solvara.diaoyu.collect;

import com.solvara.diaoyu.collect.item.StoreCollectItem;

import java.util.ArrayList;

public class StoreCollect {
    private ArrayList<StoreCollectItem> list;

    public StoreCollect(){
        list = new ArrayList<StoreCollectItem>();
    }

    public void addItem(StoreCollectItem item){
        list.add(item);
    }

    public ArrayList<StoreCollectItem> getList(){
        return list;
    }
}
