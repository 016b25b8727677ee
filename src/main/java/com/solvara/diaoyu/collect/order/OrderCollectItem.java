/*
 * Serializable record of one order with its detail lines and tracking steps. Detail lines are
 * added through addDetail into a list created empty in the constructor, and getTotalNum sums their
 * num fields.
 */
package com.solvara.diaoyu.collect.order;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderCollectItem implements Serializable{

    public int orderId;
    public String orderNumber;

    public float totalCash;
    public int status;
    public float discountCash;
    public float expressCash;

    public String expressNumber;
    public String expressCompany;

    public String cName;
    public String cMobile;
    public String cAddress;

    public String time;

    private ArrayList<OrderDetailCollectItem> detailList;

    public String expressStatus;
    /**
     * Starts empty rather than null, so it can be iterated before any steps are added.
     */
    public ArrayList<OrderExpressDescCollectItem> expressList = new ArrayList<>();

    public OrderCollectItem() {
        detailList = new ArrayList<>();
    }

    public void addDetail(OrderDetailCollectItem orderDetailCollectItem){
        detailList.add(orderDetailCollectItem);
    }

    public ArrayList<OrderDetailCollectItem> getDetailList(){
        return detailList;
    }

    /**
     * Sums num over all detail lines; an order with no lines gives 0, and lines with num 1 and 4
     * give 5.
     */
    public int getTotalNum(){
        int totalNum = 0;
        for(int i=0;i<detailList.size();i++){
            totalNum += detailList.get(i).num;
        }

        return totalNum;
    }
}
