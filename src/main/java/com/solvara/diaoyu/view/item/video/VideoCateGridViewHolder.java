/*
 * Binds one video-category grid cell: it shows the category picture and title, and a tap opens
 * VideoListActivity for that category. It wraps a view the caller already inflated. The
 * constructor looks up the children once and hides the play icon and the time label; setData binds
 * an item, replaces the click listener and logs the category id.
 */
package com.solvara.diaoyu.view.item.video;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.activity.video.VideoListActivity;
import com.solvara.diaoyu.collect.video.VideoCateItem;

public class VideoCateGridViewHolder {
    private Context mContext;
    private View layoutView;
    
    private ImageView pic;
    private TextView tvTitle;
    private TextView tvTime;
    private ImageView playPic;

    private VideoCateItem videoCollectItem;

    /**
     * The holder never inflates anything. layouView must already contain the pic, video_play,
     * title and time ids.
     */
    public VideoCateGridViewHolder(Context context,View layouView) {
        this.mContext=context;
        this.layoutView=layouView;
        initView();
    }

    /**
     * When a recycled cell gets a new item, the listener reads videoCollectItem at click time, so
     * a tap always opens the most recently bound category.
     */
    public void setData(VideoCateItem videoCollectItem) {
        this.videoCollectItem = videoCollectItem;
        showDetail();
        addEventListeners();
        Log.i("FishViewLoad","cateid "+videoCollectItem.id);
    }

    private void initView(){
        pic=(ImageView)layoutView.findViewById(R.id.pic);
        playPic=(ImageView)layoutView.findViewById(R.id.video_play);
        tvTitle=(TextView)layoutView.findViewById(R.id.title);
        tvTime=(TextView)layoutView.findViewById(R.id.time);
        // Hidden once here, and showDetail never shows them again, so category cells never display
        // a play icon or a time.
        playPic.setVisibility(View.GONE);
        tvTime.setVisibility(View.GONE);
    }
    private void showDetail(){
        Glide.with(mContext)
                .load(videoCollectItem.pic)
                .asBitmap()
                .into(pic);
        tvTitle.setText(videoCollectItem.title);
    }
    private void addEventListeners(){
        layoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(mContext, VideoListActivity.class);
                // The category id is passed under cateid together with an empty flag extra.
                intent.putExtra("cateid",videoCollectItem.id);
                intent.putExtra("flag","");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });
    }
}
