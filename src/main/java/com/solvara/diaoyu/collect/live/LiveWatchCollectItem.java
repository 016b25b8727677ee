/*
 * Record linking one watch entry id to its user.
 */
package com.solvara.diaoyu.collect.live;

import com.solvara.diaoyu.collect.user.User;

public class LiveWatchCollectItem {
    public int watchId;
    public User user;
}
