/*
 * Binds a plain list of reply entries to rows drawn by a ReplyViewHolder, reusing row views and
 * their holders through the view tag.
 */
package com.solvara.diaoyu.view.adapter.diao;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.message.ReplyCollectItem;
import com.solvara.diaoyu.view.item.reply.ReplyViewHolder;

import java.util.ArrayList;

public class DiaoReplyListAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<ReplyCollectItem> replyList;

	public DiaoReplyListAdapter(Context context, ArrayList<ReplyCollectItem> reply_array) {
		mContext = context;
		this.replyList = reply_array;
	}

	/**
	 * Returns the adapter's own list rather than a copy, so changes made by callers alter what the
	 * adapter shows. The list view picks them up after notifyDataSetChanged.
	 */
	public ArrayList<ReplyCollectItem> arrayList(){
		return this.replyList;
	}
	
	@Override
	public int getCount() {
		return replyList.size();
	}

	@Override
	public ReplyCollectItem getItem(int position) {
		return replyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ReplyViewHolder item=null;
		
		// New rows are inflated and given a holder, while recycled rows reuse theirs. Both kinds
		// are rebound with showReply.
		if (convertView==null) {
			convertView = View.inflate(mContext,R.layout.include_reply_item,null);
			item = new ReplyViewHolder(mContext,convertView);
			convertView.setTag(item);
		}else {
			item = (ReplyViewHolder) convertView.getTag();
		}
		
		item.showReply(getItem(position));
		
		return convertView;
	}
	
	
	
	
	
}
