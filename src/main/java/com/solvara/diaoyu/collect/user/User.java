/*
 * Serializable profile record of public fields with defaults. nickname, avatar, mobile, time and
 * distance start null, and the other strings start as empty or "0". coin, score and dayCoin are
 * strings, while liveCoin, cash and the income and expense fields are floats.
 */
package com.solvara.diaoyu.collect.user;

import java.io.Serializable;

public class User implements Serializable {
    public int uid;
    public int level = 1;

    public String nickname;
    public String avatar;

    public int postNum = 0;
    public int likeNum = 0;
    public int fansNum = 0;

    public String sex = "0";
    public String mobile;
    public String qq = "";

    public String time;

    public String coin = "0";
    public String score = "0";

    public String dayCoin = "0";

    public String distance;
    public int followType = 0;

    public int reUid = 0;

    /**
     * Replaces every occurrence of "100" in avatar with "50"; e.g. a path ending in 100.jpg ends
     * in 50.jpg, but any other "100" in the string changes as well, and a null avatar throws
     * NullPointerException.
     */
    public String getSmallAvatar() {
        String smallAvatar = avatar.replace("100", "50");
        return smallAvatar;
    }

    public String encryptCode = "";
    public String localProvince = "";
    public String localCity = "";
    public String localDistrice = "";
    public String fishingWay = "";
    public String fishingAge = "";

    public boolean bindQQ = false;
    public boolean bindWX = false;

    public int verifyStatus = 0;

    public float liveCoin = 0;
    public float incomeCoin = 0;
    public float incomeCoinTotal = 0;
    public float expendCoin = 0;

    public float cash = 0;

    public int agentId = 0;
}
