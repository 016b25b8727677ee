/*
 * Shows product reviews as include_replay_item_product rows, each bound by a ReplyItemHolder that
 * is created with the row and stored in its tag. Counts, items and ids come straight from the
 * reply list given to the constructor, which stays shared with the caller. Every getView call
 * rebinds the holder to the reply at that position, whether the row is new or recycled.
 */
package com.solvara.diaoyu.view.adapter.mall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.message.ReplyCollectItem;
import com.solvara.diaoyu.view.item.mall.ReplyItemHolder;

import java.util.ArrayList;

/**
 * 显示产品的评论
 */
public class ProductReplyAdapter extends BaseAdapter{

     private ArrayList<ReplyCollectItem> replyArrList;


     private Context mContext;

     public ProductReplyAdapter(Context context,ArrayList<ReplyCollectItem> replyCollectItems){
         this.replyArrList = replyCollectItems;
         this.mContext = context;
     }

    @Override
    public int getCount() {
        return replyArrList.size();
    }

    @Override
    public Object getItem(int position) {
        return replyArrList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ReplyItemHolder replyItemHolder;
        if(convertView ==null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.include_replay_item_product, null);
            replyItemHolder  = new ReplyItemHolder(mContext,convertView);
            convertView.setTag(replyItemHolder);
        }else{
            replyItemHolder = (ReplyItemHolder)convertView.getTag();
        }

        replyItemHolder.setData((ReplyCollectItem)getItem(position));

        return convertView;
    }
}
