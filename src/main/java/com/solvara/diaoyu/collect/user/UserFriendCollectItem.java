/*
 * Pairs a list of User with a ForumCollectItem and a follow flag; userList starts null, not empty.
 */
package com.solvara.diaoyu.collect.user;

import com.solvara.diaoyu.collect.forum.ForumCollectItem;

import java.util.ArrayList;

public class UserFriendCollectItem {

    public ArrayList<User> userList;

    public ForumCollectItem forumCollectItem;

    public boolean isFollow = false;

}
