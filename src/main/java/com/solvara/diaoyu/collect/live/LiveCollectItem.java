/*
 * Serializable record of one live stream: its ids, URLs, status, counters, share data and host
 * user. Serializing it needs user, when set, to be serializable too; isRecommend, isFollow and
 * screenType start at the Java defaults, false and 0.
 */
package com.solvara.diaoyu.collect.live;

import com.solvara.diaoyu.collect.user.User;

import java.io.Serializable;

public class LiveCollectItem implements Serializable{
    public int liveId;//直播id
    public String title;//直播标题
    public String pic;//直播封面
    public String time;//直播时间
    public String intervalTime;//距离开始的时间
    public int clickNum;//直播的点击量
    public int status;//0为直播中，1为未开始，2为已经结束
    public String playUrl;//直播链接
    public String pastPlayUrl;//往期直播链接
    public int uid;//直播用户id
    public String streamUrl;//直播流
    public boolean isRecommend;//是否推荐
    public boolean isFollow;//是否关注
    public User user;//主播用户
    public String shareUrl;
    public String shareTitle;
    public String shareText;
    public String sharePic;
    public int screenType;
}
