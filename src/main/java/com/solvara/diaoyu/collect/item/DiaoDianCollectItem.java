/*
 * Serializable record of one shop with contact, location, status and social flags, plus private
 * image and reply lists reached through add and get methods. It repeats the fields and accessors
 * of StoreCollectItem and adds paytype, which starts empty.
 */
package com.solvara.diaoyu.collect.item;

import com.solvara.diaoyu.collect.message.ReplyCollectItem;

import java.io.Serializable;
import java.util.ArrayList;

public class DiaoDianCollectItem implements Serializable {
    public int id;//店铺id
    public String title;//店铺标题
    public String content;//店铺描述
    public String pic;//店铺照片
    public String desc;//店铺描述
    public String tel;//店铺电话
    public String address;//店铺地址
    /**
     * Coordinates are kept as strings and default to empty, so an unset value is "" rather than
     * null.
     */
    public String lng = "";//经度
    public String lat = "";//纬度
    public int uid;//商家uid
    public int startLeve;//店铺等级
    public String distance;//距离
    public int replyNum = 0;//回复数量
    public int status = 0;//盈业中 1为已关闭 2为已结业
    public String statusDesc = "";//状态描述
    public boolean isFollow = false;
    public boolean isLike = false;
    private ArrayList<String> images = new ArrayList<>();//关于店铺的图片
    private ArrayList<ReplyCollectItem> replys = new ArrayList<>();//回复
    public ArrayList<String> telephoneList = new ArrayList<>();
    public String paytype = "";

    public void addImage(String imgUrl) {
        images.add(imgUrl);
    }

    public ArrayList<String> getImages() {
        return images;
    }

    public void addReply(ReplyCollectItem replyCollectItem) {
        replys.add(replyCollectItem);
    }

    /**
     * Returns the list object itself, so changes a caller makes to it alter this shop's replies.
     */
    public ArrayList<ReplyCollectItem> getReplys() {
        return replys;
    }
}
