/*
 * Holds a location as strings, each empty by default; getCity returns city passed through
 * Util.toURLEncoded rather than the raw field.
 */
package com.solvara.diaoyu.collect.item;

import com.solvara.diaoyu.util.Util;

public class Position {
    public String lat = "";
    public String lont = "";
    public String city = "";
    public String district = "";
    public String address = "";

    public String getCity() {
        return Util.toURLEncoded(city);
    }
}
