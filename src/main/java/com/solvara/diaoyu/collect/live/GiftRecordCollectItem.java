/*
 * Record of one gift event: its user, gift name, picture, message and time.
 */
package com.solvara.diaoyu.collect.live;

import com.solvara.diaoyu.collect.user.User;

public class GiftRecordCollectItem {
    public int id;
    public String time;
    public User user;
    public String pic;
    public String message;
    public String giftName;
}
