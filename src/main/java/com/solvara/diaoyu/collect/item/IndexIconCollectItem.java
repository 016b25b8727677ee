package com.solvara.diaoyu.collect.item;

public class IndexIconCollectItem {
    public int id;
    public String title;//标题
    public String tag;//文字标签
    public String url;//url地址
    public String pic;//图片地址
    public int tid;//如果在天气，则这里为cityId
    /**
     * tid holds a cityId only for weather entries; type alone says category or ad.
     */
    public int type;//类型，0为分类，1为广告
}
