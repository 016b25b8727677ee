package com.solvara.diaoyu.collect.diao_you;

public class DiaoYouCollectItem {
    public String nickname;//用户昵称
    public String avatar;//用户的头像地址
    public int uid;//用户ID
    public int state;//状态,0在线,1离线
    public String time;//时间
    /**
     * distance and level are Strings; nothing here parses or formats them.
     */
    public String distance;//距离
    public String level;
}
