/*
 * Serializable record of one store with contact, location, status and social flags, plus private
 * image and reply lists. Images and replies are appended with addImage and addReply and read back
 * through getters that return the same list objects, so changes through them alter this item.
 */
package com.solvara.diaoyu.collect.item;

import com.solvara.diaoyu.collect.message.ReplyCollectItem;

import java.io.Serializable;
import java.util.ArrayList;

public class StoreCollectItem implements Serializable {
    public int id;//店铺id
    public String title;//店铺标题
    public String content;//店铺描述
    public String pic;//店铺照片
    public String desc;//店铺描述
    public String tel;//店铺电话
    public String address;//店铺地址
    /**
     * Coordinates are strings defaulting to empty, so an unset value reads as "" rather than null.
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

    public void addImage(String imgUrl) {
        images.add(imgUrl);
    }

    public ArrayList<String> getImages() {
        return images;
    }

    public void addReply(ReplyCollectItem replyCollectItem) {
        replys.add(replyCollectItem);
    }

    public ArrayList<ReplyCollectItem> getReplys() {
        return replys;
    }
}
