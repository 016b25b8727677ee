/*
 * Inflates video_grid_item cells and hands each one, with its VideoCateItem, to a
 * VideoCateGridViewHolder kept in the cell's tag, which does all the binding. The list is held by
 * reference, so a caller that changes what getArrayList returns and then calls
 * notifyDataSetChanged sees the grid follow.
 */
package com.solvara.diaoyu.view.adapter.video;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.video.VideoCateItem;
import com.solvara.diaoyu.view.item.video.VideoCateGridViewHolder;

import java.util.ArrayList;

/**
 * Backs a grid of video categories with the given ArrayList; getArrayList returns that same list.
 */
public class VideoCateGridAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<VideoCateItem> arrayList;

	public VideoCateGridAdapter(Context context, ArrayList<VideoCateItem> list) {
		mContext = context;
		arrayList = list;
	}

	public ArrayList<VideoCateItem> getArrayList() {
		return arrayList;
	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public VideoCateItem getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VideoCateGridViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.video_grid_item, null);
			// Made once per inflated cell and reused through the tag, so views are looked up only
			// on inflation.
			holder = new VideoCateGridViewHolder(mContext, convertView);
			convertView.setTag(holder);
		} else
			holder = (VideoCateGridViewHolder) convertView.getTag();
		// Every bind goes through setData, recycled cells included.
		holder.setData(getItem(position));
		return convertView;
	}
}
