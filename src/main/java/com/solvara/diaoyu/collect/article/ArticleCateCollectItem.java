package com.solvara.diaoyu.collect.article;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * An article category with its sub-categories, each a map of "name" (String) and "id" (Integer).
 */
public class ArticleCateCollectItem {
    public String title;
    private ArrayList<HashMap> list;

    public ArticleCateCollectItem(String title) {
        this.title = title;
        list = new ArrayList<HashMap>();
    }

    public void addList(String name, int id) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("name", name);
        map.put("id", id);
        list.add(map);
    }

    public ArrayList<HashMap> getList() {
        return list;
    }
}
