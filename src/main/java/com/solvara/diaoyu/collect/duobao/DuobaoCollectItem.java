/*
 * Serializable record of one draw entry, holding its counts, status, winning user, pictures and
 * three log lists, and working out the cost of the current selection from selectNum and cash.
 * Serializing it only succeeds if winUser, when set, is serializable too.
 */
package com.solvara.diaoyu.collect.duobao;

import com.solvara.diaoyu.collect.user.User;

import java.io.Serializable;
import java.util.ArrayList;

public class DuobaoCollectItem implements Serializable{
    public int duobaoId;//夺宝id
    public String title;//夺宝标题
    public String content;//夺宝描述
    public String firstPic;//第一张图片，用来显示在列表中
    public User winUser;//中奖用户
    public String index;//期数
    public float cash;//兑换比例
    public int totalNum;//需要参与的次数
    public int playNum;//参与人次
    public String startTime;//开始夺宝的时间
    public String winTime;//开奖时间
    public String winCode;//中奖码
    public int coinType;//夺宝币类型，0正常夺宝币，1为魔晶
    public int status;//0为参与中，1为即将开奖，2为揭晓中，3为已揭晓
    public int selectNum = 1;//准备选择的次数
    public int fundType = 1;//资金类型  1爱钓币  0余额
    public ArrayList<String> picList = new ArrayList<>();//图片集合
    public ArrayList<DuobaoLogCollectItem> logList = new ArrayList<>();//全部记录
    public ArrayList<DuobaoLogCollectItem> userLogList = new ArrayList<>();//我的参与记录
    public ArrayList<DuobaoLogCollectItem> winUserLogList = new ArrayList<>();//中奖理由
    /**
     * Gives the same value as getTotalFee, as a string. cash is cut to an int before multiplying,
     * so cash 2.5 with selectNum 3 gives 3 * 2 = "6".
     */
    public String getFee(){
        return (selectNum * (int)cash)+"";
    }
    public int getTotalFee(){
        return (selectNum * (int)cash);
    }
}
