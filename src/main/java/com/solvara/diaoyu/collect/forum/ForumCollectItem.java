/*
 * Serializable record of one forum post with its author, category, counters and flags, plus three
 * private lists of image URLs, replies and liking users. Each list is filled through its add
 * method and read through a getter that returns the same list object, so edits made through a
 * getter change this item.
 */
package com.solvara.diaoyu.collect.forum;

import com.solvara.diaoyu.collect.message.ReplyCollectItem;
import com.solvara.diaoyu.collect.user.User;

import java.io.Serializable;
import java.util.ArrayList;

public class ForumCollectItem implements Serializable {
    public int tid;//文章id
    public String title;//文章标题
    public String content;//文章内容
    public int uid;//发布文章用户的id
    public String nickname;//发布文章用户昵称
    public String avatar;//发布文章的用户头像
    public int cateId;//分区id
    public String cateTitle;//分区名字
    public String time;//发布文章时间
    public String city;//发布文章城市
    public int likeNum;//点赞次数
    public int readNum;//阅读次数
    public String flag;//文章标签
    public int postNum;//回复数量
    public boolean hasImage = false;//是否有配图
    public int eliteLevel = 0;//加精等级，0为不加精，1为加精，2为顶级
    public int imageTotalNum = 0;//配图总数
    public boolean isLike = false;//自己是否点赞
    /**
     * Defaults to an empty string rather than null, so callers can test for emptiness without a
     * null check.
     */
    public String videoUrl = "";//视频文件，如果该字段不为空，则显示视频
    public boolean canPostDel = false;//是否可以删除
    public int pondId = 0;
    public int score = 0;
    public int isBanZhu = 0;//是否是版主
    public int level = 1;//用户等级
    private ArrayList<String> imageList = new ArrayList<>();//图片集合
    private ArrayList<ReplyCollectItem> replyList = new ArrayList<>();//回复列表
    /**
     * These lists are ordinary fields, so the reply items and users they hold must be serializable
     * for this object to serialize.
     */
    private ArrayList<User> likeList = new ArrayList<>();//点赞用户

    public void addImg(String picUrl) {
        imageList.add(picUrl);
    }

    public ArrayList<String> getImageList() {
        return imageList;
    }

    public void addReply(ReplyCollectItem replyCollectItem){
        replyList.add(replyCollectItem);
    }
    public ArrayList<ReplyCollectItem> getReplyList(){
        return replyList;
    }

    public void addLike(User user){
        likeList.add(user);
    }

    public ArrayList<User> getLikeList(){
        return likeList;
    }
}
