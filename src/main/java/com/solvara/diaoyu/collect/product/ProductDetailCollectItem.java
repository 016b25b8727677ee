/*
 * Serializable record of one variant with its own prices and picture; ProductCollectItem holds a
 * list of these.
 */
package com.solvara.diaoyu.collect.product;

import java.io.Serializable;

public class ProductDetailCollectItem implements Serializable{
    public int detailId;
    public String model;
    public float oriPrice;
    public float sellPrice;
    public String pic;
}
