/*
 * Shows one image row of a draft post and makes sure a width-limited thumbnail is what gets
 * displayed and stored. Binding records the item's path and posts an ImageThreadHandler, which
 * picks or builds a thumbnail path and then calls showImage. showImage writes that path back into
 * the item and loads it with Glide. The delete and mark buttons send the holder itself to the
 * host's Handler with the activity's message codes.
 */
package com.solvara.diaoyu.view.adapter.forum.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.activity.forum.ForumWriteSwipActivity;
import com.solvara.diaoyu.collect.forum.ForumTempItem;
import com.solvara.diaoyu.util.ImageFactory;
import com.solvara.diaoyu.util.ImageUtil;
import com.solvara.diaoyu.util.Util;

import java.io.IOException;

public class WriteImageHolder extends WriteHolder implements View.OnClickListener{
    private Context mContext;
    private View layoutView;
    private Handler mHandler;
    private ImageView imageView;
    private ImageButton btnImageDel;
    private ImageButton btnImageMark;
    private View forumImgView;
    private View forumImgThumbView;

    private ForumTempItem forumTempItem;
    private String imageUrl;
    private String thumbImgUrl;
    public WriteImageHolder(Context context, View itemView, Handler handler) {
        super(itemView);
        this.mContext = context;
        this.layoutView = itemView;
        this.mHandler = handler;
        initView();
        addEventListeners();
    }

    @Override
    public void setData(ForumTempItem forumTempItem) {
        this.forumTempItem =  forumTempItem;
        this.imageUrl = forumTempItem.content;
        // new Handler() binds to the calling thread's Looper, so the thumbnail work runs later on
        // that same thread after setData returns, not in the background.
        new Handler().post(new ImageThreadHandler());
    }

    @Override
    public String getData() {
        Log.i("FishViewImage", "image " + this.forumTempItem.content);
        // Returns the chosen thumbnail path, which is only set once ImageThreadHandler has run.
        return this.thumbImgUrl;
    }

    @Override
    public void select() {

    }

    @Override
    public void unSelect() {

    }

    private void initView() {
        imageView = (ImageView) layoutView.findViewById(R.id.upload_img_preview);
        btnImageMark = (ImageButton) layoutView.findViewById(R.id.forum_image_mark);
        btnImageDel = (ImageButton) layoutView.findViewById(R.id.btn_move_del);
        forumImgView = layoutView.findViewById(R.id.forum_img);
        forumImgThumbView = layoutView.findViewById(R.id.forum_thumb_img);
    }

    private void addEventListeners() {
        btnImageMark.setOnClickListener(this);
        btnImageDel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_move_del:
                removeSelf();
                break;
            case R.id.forum_image_mark:
                createTextMark();
                break;
        }
    }

    private void createTextMark() {
        Message message = new Message();
        // asks the host to add a text mark for this image
        message.what = ForumWriteSwipActivity.FORUM_IMG_MARK;
        // The holder itself is the payload, so the host can tell which image row the mark belongs
        // to.
        message.obj = this;
        this.mHandler.sendMessage(message);
    }

    private void removeSelf() {
        Message message = new Message();
        // asks the host to remove this item
        message.what = ForumWriteSwipActivity.FORUM_MOVE_DEL;
        message.obj = this;
        this.mHandler.sendMessage(message);
    }

    private void showImage(){
        Log.i("FishViewUrl", this.thumbImgUrl);
        // Writing the thumbnail path back into the item means a later rebind of a generated
        // thumbnail takes the "_thumb" branch and is not rebuilt.
        this.forumTempItem.content = this.thumbImgUrl;
        Glide.with(mContext).load(this.thumbImgUrl).into(imageView);
    }

    class ImageThreadHandler implements Runnable {

        @Override
        public void run() {
            // The path already names a thumbnail when "_thumb" appears past index 0; for example,
            // "a_thumb.jpg" gives 1, so it is shown unchanged.
            if(imageUrl.indexOf("_thumb") > 0){
                thumbImgUrl = imageUrl;
                showImage();
            }
            else if(ImageFactory.getImageWidth(imageUrl) <= 600) {
                thumbImgUrl = imageUrl;
                showImage();
            }else{
                // The thumbnail name comes from the source file, so a base name of "photo" maps to
                // "photo_thumb.jpg" and repeated binds look for the same saved file.
                String fileName = Util.getFileName(imageUrl) + "_thumb.jpg";
                try {
                    thumbImgUrl = ImageUtil.isExistFile(fileName);
                    if(thumbImgUrl != ""){
                        showImage();
                    }else{
                        // No saved thumbnail was found, so a bitmap is made with the same 600
                        // limit used in the width check and saved under fileName.
                        Bitmap bitmap = ImageFactory.getimageByWidth(imageUrl, 600.0F);
                        thumbImgUrl = ImageUtil.saveFile(mContext, bitmap, fileName);
                        showImage();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // On an IO failure the original image is shown instead, so the row still gets
                    // a picture.
                    thumbImgUrl = imageUrl;
                    showImage();
                }
            }
        }
    }
}
