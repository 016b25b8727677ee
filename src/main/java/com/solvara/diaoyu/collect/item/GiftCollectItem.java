/*
 * Record of one gift, with its coin price held as a float.
 */
package com.solvara.diaoyu.collect.item;

public class GiftCollectItem {
    public int giftId;
    public String pic;
    public String name;
    public float coin;
}
