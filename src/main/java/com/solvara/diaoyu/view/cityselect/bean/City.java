package com.solvara.diaoyu.view.cityselect.bean;

import java.io.Serializable;

/**
 * 城市: name and coordinates, sent as the "city" extra of the select.city broadcast.
 */
public class City implements Serializable {
    private String name;
    public String lat;
    public String lont;

    public City(String name, String lat, String lont) {
        this.name = name;
        this.lat = lat;
        this.lont = lont;
    }

    public String getName() {
        return name;
    }
}
