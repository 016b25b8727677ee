/*
 * Holds DiaoDianCollectItem entries in insertion order; getList hands out the internal list itself
 * rather than a copy.
 */
package com.solvara.diaoyu.collect;

import com.solvara.diaoyu.collect.item.DiaoDianCollectItem;

import java.util.ArrayList;

public class DiaoDianCollect {
    private ArrayList<DiaoDianCollectItem> list;

    public DiaoDianCollect(){
        list = new ArrayList<DiaoDianCollectItem>();
    }

    public void addList(DiaoDianCollectItem item){
        list.add(item);
    }

    public ArrayList<DiaoDianCollectItem> getList(){
        return list;
    }
}
