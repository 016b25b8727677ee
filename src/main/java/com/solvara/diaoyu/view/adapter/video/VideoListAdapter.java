/*
 * Supplies video rows to a list view from an ArrayList of VideoCollectItem held by reference.
 * getCount and getItem index that list directly. getView inflates include_video_list_item only for
 * a null convertView and stores a VideoViewHolder in the view's tag; for both new and recycled
 * rows it calls setData with the item at that position.
 */
package com.solvara.diaoyu.view.adapter.video;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.video.VideoCollectItem;
import com.solvara.diaoyu.view.item.video.VideoViewHolder;

import java.util.ArrayList;

public class VideoListAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<VideoCollectItem> arrayList;
	
	public VideoListAdapter(Context context, ArrayList<VideoCollectItem> list) {
		mContext = context;
		arrayList = list;
	}
	/**
	 * This is the same list instance the adapter reads, so edits made through it change what is
	 * shown.
	 */
	public ArrayList<VideoCollectItem> getArrayList() {
		return arrayList;
	}
	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public VideoCollectItem getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VideoViewHolder holder;
		if(convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.include_video_list_item, null);
			holder = new VideoViewHolder(mContext, convertView);
			convertView.setTag(holder);
		}else
			holder = (VideoViewHolder)convertView.getTag();
		holder.setData(getItem(position));
		return convertView;
	}
	

}
