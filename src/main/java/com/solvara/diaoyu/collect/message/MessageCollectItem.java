/*
 * Plain mutable record of public fields with no methods; callers fill and read them directly.
 */
package com.solvara.diaoyu.collect.message;

public class MessageCollectItem {
    public int id;
    public int uid;public String userAvatar;public String userNickname;
    public String desc;
    public String time;

    public int friendUid;
    public int unReadNum;
}
