/*
 * Serializable log entry for one participation; num starts at 0, and serializing needs user, when
 * set, to be serializable too.
 */
package com.solvara.diaoyu.collect.duobao;

import com.solvara.diaoyu.collect.user.User;

import java.io.Serializable;

public class DuobaoLogCollectItem implements Serializable{
    public User user;//领取用户
    public int num = 0;//领取的夺宝币
    public String time;//领取的时间
    public String code;//夺宝码
    public int status;//状态
}
