/*
 * Keeps the forum categories in two lists, the normal list and speList, plus two special
 * categories with ids 16 and 17. The constructor sets placeholders for those two with a fixed id
 * and title, so getBuyCate and getActivityCate never return null. addForumCateSpe replaces a
 * placeholder when the added item has the matching id.
 */
package com.solvara.diaoyu.collect;

import com.solvara.diaoyu.collect.item.ForumCateCollectItem;

import java.io.Serializable;
import java.util.ArrayList;

public class ForumCateCollect implements Serializable {
    public ArrayList<ForumCateCollectItem> list;
    public ArrayList<ForumCateCollectItem> speList;

    private ForumCateCollectItem buyCate; //值得买推荐
    private ForumCateCollectItem activityCate;//活动专区

    public ForumCateCollect() {
        list = new ArrayList<ForumCateCollectItem>();
        speList = new ArrayList<ForumCateCollectItem>();
        initBuyCate();
        initActivityCate();
    }

    public void addForumCate(ForumCateCollectItem item) {
        list.add(item);
    }

    public ArrayList<ForumCateCollectItem> getList() {
        return list;
    }

    /**
     * Linear search that returns the first item with the id, or null when none matches; e.g.
     * asking for id 5 when no category has it gives null.
     */
    public ForumCateCollectItem getForumCate(int cateId) {
        ForumCateCollectItem item = null;
        for(int i = 0; i < list.size(); i++){
            if(list.get(i).cateId == cateId){
                item = list.get(i);
                break;
            }
        }
        return item;
    }

    private void initBuyCate(){
        buyCate = new ForumCateCollectItem();
        buyCate.cateId = 16;
        buyCate.title = "值得买";
    }

    private void initActivityCate(){
        activityCate = new ForumCateCollectItem();
        activityCate.cateId = 17;
        activityCate.title = "活动专区";
    }

    public void addForumCateSpe(ForumCateCollectItem item){
        speList.add(item);
        // Items with other ids go only into speList; adding id 16 or 17 twice keeps the later item
        // as the special category.
        switch (item.cateId){
            case 16: //值得买
                buyCate = item;
                break;
            case 17: //活动
                activityCate = item;
                break;
        }
    }

    public ForumCateCollectItem getBuyCate(){
        return buyCate;
    }

    public ForumCateCollectItem getActivityCate(){
        return activityCate;
    }
}
