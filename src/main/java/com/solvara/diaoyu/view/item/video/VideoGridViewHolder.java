/*
 * Binds one video grid cell: it loads the thumbnail, shows title and time, and opens
 * VideoDetailActivity with the whole item when tapped. It works on a view the caller inflated. The
 * constructor finds the children once, and setData binds an item and replaces the click listener.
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

public class VideoGridViewHolder {
    private Context mContext;
    private View layoutView;
    
    private ImageView pic;
    private TextView tvTitle;
    private TextView tvTime;

    private VideoCollectItem videoCollectItem;

    public VideoGridViewHolder(Context context,View layouView) {
        this.mContext=context;
        this.layoutView=layouView;
        initView();
    }

    /**
     * Can be called again on a recycled view; the listener reads the field at click time, so it
     * always sends the latest item.
     */
    public void setData(VideoCollectItem videoCollectItem) {
        this.videoCollectItem = videoCollectItem;
        showDetail();
        addEventListeners();
    }

    private void initView(){
        pic=(ImageView)layoutView.findViewById(R.id.pic);
        tvTitle=(TextView)layoutView.findViewById(R.id.title);
        tvTime=(TextView)layoutView.findViewById(R.id.time);
    }
    private void showDetail(){
        // Glide decodes the picture as a still bitmap and sets it into the image view
        // asynchronously.
        Glide.with(mContext)
                .load(videoCollectItem.pic)
                .asBitmap()
                .into(pic);

        tvTitle.setText(videoCollectItem.title);
        tvTime.setText(videoCollectItem.time);
    }
    private void addEventListeners(){
        layoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole VideoCollectItem goes into a Bundle as a Serializable under the key
                // video. FLAG_ACTIVITY_NEW_TASK is set because mContext need not be an Activity.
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
