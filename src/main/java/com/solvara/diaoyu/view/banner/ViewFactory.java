/*
 * Builds a single banner slide: it inflates view_banner, has Glide load the ad's pic into ad_pic,
 * and puts the ad's title in ad_title.
 */
package com.solvara.diaoyu.view.banner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.ad.AdCollectItem;

public class ViewFactory {
	/**
	 * 获取ImageView视图的同时加载显示url
	 */
	public static View getImageView(Context context, AdCollectItem adItem) {
		// The layout is inflated with no parent, so each call returns a fresh, unattached view.
		View view = LayoutInflater.from(context).inflate(R.layout.view_banner, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.ad_pic);
		TextView textView = (TextView)view.findViewById(R.id.ad_title);
		Glide.with(context).load(adItem.pic).into(imageView);
		textView.setText(adItem.title);
		return view;
	}
}
