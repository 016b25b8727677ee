/*
 * Uses the same row-recycling scheme as the message list, but over the reply list of a
 * MessageCollect. Each row is inflated from the reply layout and drawn by a ReplyViewItemHolder.
 */
package com.solvara.diaoyu.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.MessageCollect;
import com.solvara.diaoyu.collect.message.ReplyCollectItem;
import com.solvara.diaoyu.view.item.message.ReplyViewItemHolder;

public class ReplyListAdapter extends BaseAdapter{


	private MessageCollect messageCollect;
	private Context mContext;
	
	public ReplyListAdapter(Context ctx, MessageCollect messageCollect) {
		mContext = ctx;
		this.messageCollect = messageCollect;
	}
	
	
	public MessageCollect getMessageCollect(){
		return messageCollect;
	}

	@Override
	public int getCount() {
		// The count follows the reply list's current size, so items added to that list appear
		// after the list view refreshes.
		return messageCollect.getReplyList().size();
	}

	@Override
	public ReplyCollectItem getItem(int position) {
		return (ReplyCollectItem) messageCollect.getReplyList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ReplyViewItemHolder item=null;
		
		// Only newly inflated rows build a holder. Recycled rows take the holder stored in their
		// tag and are rebound with show.
		if (convertView==null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.include_message_reply, null);
			item = new ReplyViewItemHolder(mContext,convertView);
			convertView.setTag(item);
		}else {
			item = (ReplyViewItemHolder) convertView.getTag();
		}

		item.show(getItem(position));
		
		return convertView;
	}



}
