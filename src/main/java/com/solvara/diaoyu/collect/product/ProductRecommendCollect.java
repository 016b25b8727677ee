/*
 * Serializable group of products under a title, picture and category id; addProduct appends to a
 * list created empty in the constructor, and productList returns that same live list.
 */
package com.solvara.diaoyu.collect.product;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductRecommendCollect implements Serializable{
    public String title;
    public String pic;
    public int cateId;

    private ArrayList<ProductCollectItem> proArrList;

    public ProductRecommendCollect() {
        proArrList = new ArrayList<>();
    }


    public void addProduct(ProductCollectItem proItem){
        proArrList.add(proItem);
    }

    public ArrayList<ProductCollectItem> productList(){
        return proArrList;
    }
}
