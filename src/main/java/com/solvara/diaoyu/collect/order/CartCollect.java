/*
 * Holds a list of cart lines and derives totals from it. getTotalNum sums num over every line,
 * while getTotalCash and getDiscountCash count only lines whose selected flag is true.
 */
package com.solvara.diaoyu.collect.order;

import java.util.ArrayList;

public class CartCollect {

    private ArrayList<CartCollectItem> arrayList;

    public CartCollect() {
        arrayList = new ArrayList<>();
    }

    public void addCartItem(CartCollectItem item){
        arrayList.add(item);
    }

    /**
     * Returns the live list, not a copy, so changes made through it alter every total below.
     */
    public ArrayList<CartCollectItem> getCarts(){
        return arrayList;
    }

    /**
     * Clears the old list before swapping (unless arr is that same list), so a caller still holding
     * the previous getCarts() result sees it emptied; arr itself is stored.
     */
    public void setCart(ArrayList<CartCollectItem> arr){
        if (arr != arrayList) {
            arrayList.clear();
        }
        arrayList = arr;
    }

    /**
     * Counts every line, selected or not; e.g. lines with num 2 and 3 give 5, and an empty list
     * gives 0.
     */
    public int getTotalNum(){
        int num = 0;
        for(int i=0;i<arrayList.size();i++){
            num += arrayList.get(i).num;
        }
        return num;
    }

    public float getTotalCash(){
        float totalCash = 0;
        for(int i=0;i<arrayList.size();i++){
            CartCollectItem item = arrayList.get(i);
            if(item.selected){
                // Float arithmetic: one selected line with sellPrice 9.9 and num 2 adds about
                // 19.8, subject to float rounding.
                totalCash += item.sellPrice * item.num;
            }
        }
        return totalCash;
    }

    public float getDiscountCash(){
        float discountCash = 0;
        for(int i=0;i<arrayList.size();i++){
            CartCollectItem item = arrayList.get(i);
            if(item.selected){
                // Per-unit gap times quantity; oriPrice 12 and sellPrice 10 with num 3 adds 6, and
                // a sellPrice above oriPrice makes the sum negative.
                discountCash += (item.oriPrice - item.sellPrice)*item.num;
            }
        }
        return discountCash;
    }
}
