/*
 * Two hooks: initState receives an Activity, setDuobaoDate receives a DuobaoCollectItem.
 */
package com.solvara.diaoyu.cusinterface;

import android.app.Activity;

import com.solvara.diaoyu.collect.duobao.DuobaoCollectItem;

public interface DuobaoStateInterface {
    public void initState(Activity activity);
    public void setDuobaoDate(DuobaoCollectItem duobaoCollectItem);
}
