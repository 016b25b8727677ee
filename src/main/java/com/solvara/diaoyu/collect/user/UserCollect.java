package com.solvara.diaoyu.collect.user;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Holds User entries in the order they were added.
 */
public class UserCollect implements Serializable {
    private ArrayList<User> userList;

    public UserCollect() {
        userList = new ArrayList<User>();
    }

    public void addUser(User user) {
        userList.add(user);
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<User> getUserList() {
        return userList;
    }
}
