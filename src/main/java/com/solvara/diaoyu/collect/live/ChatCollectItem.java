/*
 * Record of one chat message: its sender, text, type, id and time.
 */
package com.solvara.diaoyu.collect.live;

import com.solvara.diaoyu.collect.user.User;

public class ChatCollectItem {
    public User user;
    public String message;
    public int type;
    public int id;
    public String time;
}
