/*
 * Serializable record of one article's list fields; time and clickNum are held as strings, not
 * numbers.
 */
package com.solvara.diaoyu.collect.article;

import java.io.Serializable;

public class ArticleCollectItem implements Serializable {
    public int id;
    public int cateId;
    public String title;
    public String desc;
    public String pic;
    public String time;
    public String clickNum;
}
