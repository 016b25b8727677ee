/*
 * Inflates a reply-image layout into this frame and exposes its two image views. showImage loads a
 * path or URL into the preview with Glide. closeImage hands the close icon to the caller, which
 * attaches its own handler.
 */
package com.solvara.diaoyu.view.item.forum;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.solvara.diaoyu.R;

public class ReplyImageItem extends FrameLayout {
    private View layoutView;

    private ImageView replyImg;
    private ImageView closeImg;

    public ReplyImageItem(Context context) {
        super(context);
        initView();
    }

    public View closeImage() {
        return closeImg;
    }

    public void showImage(String imgPath) {
        Glide.with(getContext()).load(imgPath).into(replyImg);
    }

    private void initView() {
        // With this frame as root the layout is attached to it, so the returned layoutView is the
        // frame itself.
        layoutView = LayoutInflater.from(getContext()).inflate(R.layout.include_reply_image, this);
        replyImg = (ImageView) layoutView.findViewById(R.id.reply_img);
        closeImg = (ImageView) layoutView.findViewById(R.id.close_img);
    }



}
