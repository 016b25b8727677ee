/*
 * Serializable record of public fields with no methods; only picList has an initial value, an
 * empty ArrayList, so it can be iterated before any pictures are added.
 */
package com.solvara.diaoyu.collect.message;

import java.io.Serializable;
import java.util.ArrayList;

public class ReplyCollectItem implements Serializable{
    public int id;
    public int type;

    public int uid;
    public String userAvatar;
    public String userNickname;
    public String desc;
    public String msg;
    public String time;

    public int userId;
    public String nickname;
    public String avatar;
    public int userLevel;
    public String title;
    public int postId;
    public int fid;

    public ArrayList<String> picList = new ArrayList<>();

    public int score;
}
