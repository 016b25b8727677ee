/*
 * Cart line fields plus its own id and a discuss value starting at 0.
 */
package com.solvara.diaoyu.collect.order;

public class OrderDetailCollectItem extends CartCollectItem {
    public int id;
    public int discuss = 0;
}
