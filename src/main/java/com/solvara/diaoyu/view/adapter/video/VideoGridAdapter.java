/*
 * Inflates video_grid_item cells and binds each VideoCollectItem through a VideoGridViewHolder
 * stored in the cell's tag. The adapter keeps the caller's list itself, not a copy, so edits made
 * through getArrayList followed by notifyDataSetChanged show up in the grid.
 */
package com.solvara.diaoyu.view.adapter.video;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.video.VideoCollectItem;
import com.solvara.diaoyu.view.item.video.VideoGridViewHolder;

import java.util.ArrayList;

/**
 * Backs a video grid with the given ArrayList; getArrayList returns that same list.
 */
public class VideoGridAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<VideoCollectItem> arrayList;

	public VideoGridAdapter(Context context, ArrayList<VideoCollectItem> list) {
		mContext = context;
		arrayList = list;
	}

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
		VideoGridViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.video_grid_item, null);
			// Created only when a cell is first inflated; later binds fetch it back from the tag.
			holder = new VideoGridViewHolder(mContext, convertView);
			convertView.setTag(holder);
		} else
			holder = (VideoGridViewHolder) convertView.getTag();
		// Runs on each call so a reused cell drops the video it showed before.
		holder.setData(getItem(position));
		return convertView;
	}
}
