/*
 * Holds article items in insertion order; getList returns the internal list itself, so changes
 * made through it show in this object.
 */
package com.solvara.diaoyu.collect;

import com.solvara.diaoyu.collect.article.ArticleCollectItem;

import java.util.ArrayList;

public class ArticleCollect {
    private ArrayList<ArticleCollectItem> list;

    public ArticleCollect(){
        list = new ArrayList<ArticleCollectItem>();
    }

    public void addList(ArticleCollectItem item){
        list.add(item);
    }

    public ArrayList<ArticleCollectItem> getList(){
        return list;
    }
}
