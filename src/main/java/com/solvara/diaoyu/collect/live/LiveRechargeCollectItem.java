/*
 * Record of one recharge option, with cash held as a float.
 */
package com.solvara.diaoyu.collect.live;

public class LiveRechargeCollectItem {
    public int id;
    public float cash;
    public int orderId;//商品订单号
    public int goodsType;//商品类型，0余额，1课程，2直播
    public int liveCoin;//魔晶币数量
}
