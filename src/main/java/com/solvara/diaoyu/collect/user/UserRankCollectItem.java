/*
 * Plain record of public int and string fields with no methods.
 */
package com.solvara.diaoyu.collect.user;

public class UserRankCollectItem {
    public int uid;
    public String nickname;
    public String avatar;
    public int coin;
    public int num;
}
