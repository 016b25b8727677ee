/*
 * Plain mutable record of public fields with no methods; have starts false until a caller sets it.
 */
package com.solvara.diaoyu.collect.order;

public class CouponCollectItem {
    public int id;
    public float fee;
    public float minFee;
    public String desc;
    public int totalNum;
    public int num;
    public String tag;
    public String name;

    public boolean have = false;

}
