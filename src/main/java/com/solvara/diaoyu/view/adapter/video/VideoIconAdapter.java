/*
 * Inflates video_icon_item cells and binds each VideoCateItem with VideoCateGridViewHolder, the
 * holder the category grid also uses, so the two differ only in layout. Holders live in the cell
 * tags and are created once per inflated cell. Unlike the grid adapters, this one offers no list
 * getter, so the caller keeps its own reference.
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
 * Icon menu of video categories on the video index. Each icon opens its category's video list.
 */
public class VideoIconAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<VideoCateItem> arrayList;

	public VideoIconAdapter(Context context, ArrayList<VideoCateItem> list) {
		mContext = context;
		arrayList = list;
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.video_icon_item, null);
			holder = new VideoCateGridViewHolder(mContext, convertView);
			convertView.setTag(holder);
		} else
			holder = (VideoCateGridViewHolder) convertView.getTag();
		// Rebinding on every call keeps a recycled icon from showing the category it held before.
		holder.setData(getItem(position));
		return convertView;
	}
}
