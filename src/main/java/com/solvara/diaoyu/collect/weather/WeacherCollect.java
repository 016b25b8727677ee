/*
 * Keeps WeatherCollectItem entries in the order addItem receives them; getList hands out the live
 * list itself, not a copy.
 */
package com.solvara.diaoyu.collect.weather;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The weather of the coming days, first day first.
 */
public class WeacherCollect implements Serializable {
    private ArrayList<WeatherCollectItem> list;

    public WeacherCollect() {
        // Starts empty, so getList never returns null.
        list = new ArrayList<WeatherCollectItem>();
    }

    public void addItem(WeatherCollectItem item) {
        list.add(item);
    }

    public ArrayList<WeatherCollectItem> getList() {
        return list;
    }
}
