/*
 * Plain mutable record of public fields with no methods; callers set and read each field directly.
 */
package com.solvara.diaoyu.collect.message;

public class LikeItem {
    public int id;
    public int type;

    public int uid;
    public String userAvatar;
    public String userNickname;

    public String desc;
    public String pContent;
    public int postId;
    public int fid;

    public String time;
}
