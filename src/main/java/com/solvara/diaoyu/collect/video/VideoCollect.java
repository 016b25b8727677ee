/*
 * Wraps a list of VideoCollectItem created empty in the constructor; addVideo appends to it and
 * getArrayList returns that same live list.
 */
package com.solvara.diaoyu.collect.video;

import java.util.ArrayList;

public class VideoCollect {

    private ArrayList<VideoCollectItem> arrayList;

    public VideoCollect() {
        arrayList = new ArrayList<>();
    }

    public void addVideo(VideoCollectItem videoCollectItem){
        arrayList.add(videoCollectItem);
    }

    public ArrayList<VideoCollectItem> getArrayList(){
        return arrayList;
    }
}
