/*
 * Two public fields defaulting to an empty string and zero, so neither starts null.
 */
package com.solvara.diaoyu.collect.user;

public class TaskRewardCollectItem {
    public String msg = "";
    public int coin = 0;
}
