/*
 * Keeps a VideoCateItem alongside a list of VideoCollectItem built through addVideoItem.
 * arrayList() returns that live list, and cateItem stays null until a caller sets it.
 */
package com.solvara.diaoyu.collect.video;

import java.util.ArrayList;

public class VideoCateListItem {


    private ArrayList<VideoCollectItem> arrayList;

    public VideoCateItem cateItem;

    public VideoCateListItem() {
        arrayList = new ArrayList<>();
    }

    public void addVideoItem(VideoCollectItem item){
        arrayList.add(item);
    }

    public ArrayList<VideoCollectItem> arrayList(){
        return arrayList;
    }
}
