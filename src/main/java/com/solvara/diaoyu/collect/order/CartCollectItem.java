/*
 * Serializable record of one cart line; CartCollect multiplies num by its prices and counts it in
 * cash totals only while selected is true.
 */
package com.solvara.diaoyu.collect.order;

import java.io.Serializable;

public class CartCollectItem implements Serializable {
    public int cartId;
    public int detailId;
    public String proName;
    public int num;
    public String model;
    public float oriPrice;
    public float sellPrice;
    public String pic;

    public boolean selected = false;
}
