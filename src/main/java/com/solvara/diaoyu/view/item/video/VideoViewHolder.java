/*
 * Binds one video list row. It works like VideoGridViewHolder, adding a click-count label, and a
 * tap opens VideoDetailActivity with the same video extra. The constructor finds the children once
 * in the caller's view; setData fills them and replaces the click listener, which reads the
 * current item when tapped.
 */
package com.solvara.diaoyu.view.item.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.activity.video.VideoDetailActivity;
import com.solvara.diaoyu.collect.video.VideoCollectItem;

public class VideoViewHolder {
	private Context mContext;
	private View layoutView;
	
	private ImageView pic;
	private TextView txtTitle;
	private TextView txtTime;
    private TextView txtClickNum;

    private VideoCollectItem videoCollectItem;
	
	public VideoViewHolder(Context context,View layouView) {
		this.mContext=context;
		this.layoutView=layouView;
		initView();
	}

	public void setData(VideoCollectItem videoCollectItem) {
		this.videoCollectItem = videoCollectItem;
		showDetail();
		addEventListeners();
	}
	
	private void initView(){
		pic=(ImageView)layoutView.findViewById(R.id.pic);
		txtTitle=(TextView)layoutView.findViewById(R.id.title);
		txtTime=(TextView)layoutView.findViewById(R.id.time);
        txtClickNum=(TextView)layoutView.findViewById(R.id.click_num);
	}
	private void showDetail(){
		Glide.with(mContext)
			.load(videoCollectItem.pic)
			.asBitmap()
			.into(pic);

		txtTitle.setText(videoCollectItem.title);
		txtTime.setText(videoCollectItem.time);
        // A clickNum of 12 shows as "点击 12 次".
        txtClickNum.setText("点击 "+videoCollectItem.clickNum+" 次");
	}
	private void addEventListeners(){
		layoutView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the same key, video, as VideoGridViewHolder, so the detail screen receives
				// the same extra from either holder.
				Bundle bundle = new Bundle();
                bundle.putSerializable("video", videoCollectItem);
				Intent intent=new Intent(mContext, VideoDetailActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});
	}
}
