/*
 * Shows the live gift choices in a grid and reports the picked gift to the caller's Handler.
 * setData supplies the items and that Handler. showGiftList builds the adapter once both the items
 * and a context are present, whether setData or onCreateView comes first. A tap clears the
 * previous selection through the adapter, marks the tapped cell, and sends a Message whose obj is
 * that cell's LiveGiftViewHolder.
 */
package com.solvara.diaoyu.view.fragment.live;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.solvara.diaoyu.BaseFragment;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.item.GiftCollectItem;
import com.solvara.diaoyu.view.adapter.live.LiveGiftGridAdapter;
import com.solvara.diaoyu.view.item.live.LiveGiftViewHolder;

import java.util.ArrayList;

public class LiveGiftFragment extends BaseFragment {
    private View layoutView;
    private GridView giftListView;
    private LiveGiftGridAdapter giftGridAdapter;
    private ArrayList<GiftCollectItem> giftCollectItems;
    private Handler mHandler;
    /**
     * The adapter is built once per view. showGiftList is called from both onCreateView and setData, and
     * only the first call that finds both a context and data does the work.
     */
    private boolean isInit = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutView = inflater.inflate(R.layout.include_live_gift_list, container, false);
        // A new view has a fresh GridView with no adapter, so the flag is reset to let
        // showGiftList fill it.
        isInit = false;
        initView();
        showGiftList();

        return layoutView;
    }

    public void setData(ArrayList<GiftCollectItem> giftCollectItems, Handler mHandler) {
        this.giftCollectItems = giftCollectItems;
        this.mHandler = mHandler;
        showGiftList();
    }

    private void initView() {
        giftListView = (GridView) layoutView.findViewById(R.id.gift_list);
    }

    private void showGiftList() {
        if (!isInit && getContext() != null && giftCollectItems != null) {
            isInit = true;

            giftGridAdapter = new LiveGiftGridAdapter(getContext(), giftCollectItems);
            giftListView.setAdapter(giftGridAdapter);
            giftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    giftGridAdapter.resetSelect();
                    // The cast requires the adapter to store a LiveGiftViewHolder as each cell's
                    // tag.
                    LiveGiftViewHolder itemHolder = (LiveGiftViewHolder) view.getTag();
                    itemHolder.selectIt();

                    Message message = new Message();
                    message.obj=itemHolder;
                    // mHandler comes from the same setData call that made giftCollectItems
                    // non-null, so it has been assigned by the time this listener exists.
                    mHandler.sendMessage(message);

                }
            });
        }
    }

    private Handler currHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
}
