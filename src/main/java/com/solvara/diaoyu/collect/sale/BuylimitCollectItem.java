/*
 * Holds a status, a limitTime value and two strings alongside a product list that starts empty.
 */
package com.solvara.diaoyu.collect.sale;

import com.solvara.diaoyu.collect.product.ProductCollectItem;

import java.util.ArrayList;

public class BuylimitCollectItem{
    public int status;
    public int limitTime;

    public String title;
    public String name;

    private ArrayList<ProductCollectItem> productList;

    public BuylimitCollectItem() {
        productList = new ArrayList<>();
    }

    /**
     * Stores the given list itself and drops the old one; passing null here makes products return
     * null.
     */
    public void setProducts(ArrayList<ProductCollectItem> products){
        productList = products;
    }

    public ArrayList<ProductCollectItem> products(){
        return productList;
    }
}
