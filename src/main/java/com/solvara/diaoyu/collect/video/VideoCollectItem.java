/*
 * Serializable record of public string and int fields with no methods; callers fill and read the
 * fields directly.
 */
package com.solvara.diaoyu.collect.video;

import java.io.Serializable;

public class VideoCollectItem implements Serializable {
    public int id;
    public String title;
    public String summary;
    public String content;
    public String videoUrl;
    public String pic;
    public int cateId;
    public String cateName;
    public String author;

    public int clickNum;
    public int replyNum;
    public int goodNum;

    public String time;
}
