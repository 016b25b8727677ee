/*
 * Title row whose view content is handled by the host. On construction it passes itself to the
 * host's Handler under the title code, and the host reaches the layout through getLayoutView.
 */
package com.solvara.diaoyu.view.adapter.forum.holder;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.solvara.diaoyu.activity.forum.ForumWriteSwipActivity;
import com.solvara.diaoyu.collect.forum.ForumTempItem;

public class WriteTitleHolder extends WriteHolder {
    private View layoutView;
    private Handler mHandler;

    public WriteTitleHolder(View itemView, Handler handler) {
        super(itemView);
        this.layoutView = itemView;
        this.mHandler = handler;

        // Sent from the constructor, so the host hears about this holder once per creation, not on
        // each bind.
        dispathFishAttr();
    }

    @Override
    public void setData(ForumTempItem forumTempItem) {
        // The title row keeps no item data, so binding does nothing.
        return;
    }

    @Override
    public String getData() {
        return "";
    }

    @Override
    public void select() {

    }

    @Override
    public void unSelect() {

    }

    public View getLayoutView(){
        return this.layoutView;
    }

    private void dispathFishAttr() {
        Message message = new Message();
        // hands the title view to the host
        message.what = ForumWriteSwipActivity.FORUM_TITLE_FLAG;
        message.obj = this;
        this.mHandler.sendMessage(message);
    }
}
