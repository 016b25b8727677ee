/*
 * Serializable record of public fields with no methods; callers fill and read the values directly.
 */
package com.solvara.diaoyu.collect.order;

import java.io.Serializable;

public class CouponUserCollectItem implements Serializable{

    public int id;
    public int couponId;
    public String name;
    public float minFee;
    public float discountFee;
    public String desc;
    public String tag;
    public String time;
    public int num;
}
