/*
 * Serializable product record that carries three lists. Pictures and variant details are appended
 * one at a time, while replies are set as a whole list. All three lists start empty in the
 * constructor, and each getter returns the live list rather than a copy.
 */
package com.solvara.diaoyu.collect.product;

import com.solvara.diaoyu.collect.message.ReplyCollectItem;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductCollectItem implements Serializable{
    public int pid;
    public String name;
    public String firstPic;
    public int cateId;
    public int sellCount;
    public float oriPrice;
    public float sellPrice;

    public int postNum;
    private ArrayList<String> pics;
    private ArrayList<ProductDetailCollectItem> detailArrList;

    private ArrayList<ReplyCollectItem> replyArrList;

    /**
     * Not set anywhere in this class; it stays null until a caller assigns it.
     */
    public ProductDetailCollectItem selectProductDetail;

    public ProductCollectItem() {
        pics = new ArrayList<>();
        detailArrList = new ArrayList<>();
        replyArrList = new ArrayList<>();
    }

    public void addPic(String imgUrl){
        pics.add(imgUrl);
    }
    public ArrayList<String> getPics(){
        return pics;
    }

    public void addDetail(ProductDetailCollectItem detailItem){
        detailArrList.add(detailItem);
    }
    public ArrayList<ProductDetailCollectItem> getDetails(){
        return detailArrList;
    }

    /**
     * Replaces the list reference instead of copying; passing null makes getReplyList return null.
     */
    public void setReplyArrList(ArrayList<ReplyCollectItem> arr){
        replyArrList = arr;
    }
    public ArrayList<ReplyCollectItem> getReplyList(){
        return replyArrList;
    }
}
