/*
 * Four counters, zeroed in the constructor; getTotalCoun adds messageNum, replyNum and likeNum but
 * not fansNum, so 2, 3, 1 and 5 give 6.
 */
package com.solvara.diaoyu.collect.user;

public class Notice {
    public int messageNum;
    public int replyNum;
    public int likeNum;
    public int fansNum;

    public Notice() {
        messageNum = 0;
        replyNum = 0;
        likeNum = 0;
        fansNum = 0;
    }

    public int getTotalCoun(){
        int totalNum = messageNum + replyNum + likeNum;
        return totalNum;
    }
}
