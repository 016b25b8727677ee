/*
 * Serializable pair of strings; OrderCollectItem keeps a list of these in expressList.
 */
package com.solvara.diaoyu.collect.order;

import java.io.Serializable;

public class OrderExpressDescCollectItem implements Serializable{
    public String title;
    public String time;
}
