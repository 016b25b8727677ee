/*
 * One content part; the no-arg constructor leaves type 0 and content empty, while the other sets
 * both.
 */
package com.solvara.diaoyu.collect.forum;

public class ForumTempItem {
    public int type;//0为文字，1为图片
    public String content = "";

    public ForumTempItem() {
    }

    public ForumTempItem(int type, String str) {
        this.type = type;
        this.content = str;
    }
}
