/*
 * Feeds a list view with the message entries held by a MessageCollect. Each row is bound through a
 * MessageViewItemHolder, which is created once per inflated row and kept as the view's tag. The
 * adapter reads the collection's list on every call, so changes to that list show once the list
 * view refreshes.
 */
package com.solvara.diaoyu.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.MessageCollect;
import com.solvara.diaoyu.collect.message.MessageCollectItem;
import com.solvara.diaoyu.view.item.message.MessageViewItemHolder;

public class MessageListAdapter extends BaseAdapter {
	private MessageCollect messageCollect;
	private Context mContext;

	public MessageListAdapter(Context ctx, MessageCollect messageCollect) {
		mContext = ctx;
		this.messageCollect = messageCollect;
	}

	public MessageCollect getMessageCollect() {
		return messageCollect;
	}

	@Override
	public int getCount() {
		return messageCollect.getMessageList().size();
	}

	@Override
	public MessageCollectItem getItem(int position) {
		// Casts the element at this index of the collection's message list; an index outside the
		// list throws.
		return (MessageCollectItem) messageCollect.getMessageList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		MessageViewItemHolder holder = null;
		
		// A fresh row is inflated and gets a holder stored in its tag. A recycled row reuses its
		// tag, so any row passed back here must have come from this method.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.include_message_itme, null);
			
			holder = new MessageViewItemHolder(mContext, convertView);
			convertView.setTag(holder);
		}else {
			holder = (MessageViewItemHolder) convertView.getTag();
		}
		
		holder.show(getItem(position));
		
		return convertView;
	}
}
