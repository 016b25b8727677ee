/*
 * Binds an image preview and a delete button to a view inflated elsewhere. setImage records the
 * path and starts a new thread that picks the display path under a lock shared by all instances:
 * the given path, an existing or newly saved "_thumb.jpg" copy, or the original after an I/O
 * error. It stores that path in thumbImgUrl. showImage only sends a message; mHandler handles it
 * on the thread that created this object and calls showImageDetail, which loads the current
 * thumbImgUrl with Glide. The delete button passes this holder to the remove listener.
 */
package com.solvara.diaoyu.view.item.forum;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.cusinterface.OnImageRemoveListener;
import com.solvara.diaoyu.util.ImageFactory;
import com.solvara.diaoyu.util.ImageUtil;
import com.solvara.diaoyu.util.Util;

import java.io.IOException;

/**
 * 图片缩略图
 */
public class ForumImageShortViewItemHolder {

    private Context mContext;
    private View layoutView;

    private ImageView image, btnClose;
    private OnImageRemoveListener removeListener = null;

    /**
     * Volatile because the worker thread reads imageUrl and writes thumbImgUrl while other threads
     * read and write them.
     */
    private volatile String imageUrl;
    private volatile String thumbImgUrl;
    public ForumImageShortViewItemHolder(Context ctx,final View parentView){
        this.mContext = ctx;
        this.layoutView = parentView;

        initView();
        addEventListeners();

    }

    /**
     * The handler uses the constructing thread's looper, so the holder must be built on a thread
     * that has one; Glide is then called on that thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Loads whatever thumbImgUrl holds when the message is handled, so if several messages
            // are queued they all show the latest path.
            showImageDetail();
        }
    };

    public void setImage(String imagePath){
        imageUrl = imagePath;
        // path keeps this call's value, while imageUrl is overwritten by any later setImage.
        final String path = imagePath;
        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The lock is the class object, so the worker threads of every holder run one at a
                // time.
                synchronized (ForumImageShortViewItemHolder.class) {
                // Identity check: the work is skipped when a later setImage stored a different
                // String object before this thread got the lock.
                if(path != imageUrl) return;
                if(path.indexOf("_thumb") > 0){
                    thumbImgUrl = path;
                    showImage();
                }else{

                    //小于最大宽度的图，直接打开
                    if(ImageFactory.getImageWidth(path) <= 600){
                        thumbImgUrl = path;
                        showImage();
                    }else{

                        // getFileName's result plus "_thumb.jpg" gives one fixed name per image,
                        // so the saved copy is found again on later calls.
                        String fileName = Util.getFileName(path) + "_thumb.jpg";

                        try{
                            thumbImgUrl = ImageUtil.isExistFile(fileName);
                            // An existing thumbnail is reused; otherwise one is built at the
                            // 600.0F width, saved and shown.
                            if(thumbImgUrl != ""){
                                showImage();
                            }else{
                                final Bitmap bitmap = ImageFactory.getimageByWidth(path, 600.0F);
                                //保存并将图片显示出来
                                thumbImgUrl = ImageUtil.saveFile(mContext, bitmap, fileName);
                                showImage();
                            }
                        }catch(IOException ex){
                            ex.printStackTrace();
                            // On an I/O failure the original path is used, so the cell still shows
                            // the image.
                            thumbImgUrl = path;
                            showImage();
                        }
                    }
                }
                }
            }
        });
        mThread.start();
    }

    /**
     * 设置移除事件
     * @param listener
     */
    public void setImageRemove(OnImageRemoveListener listener){
        removeListener = listener;
    }

    /**
     * 获取图片路径
     * @return
     */
    public String getImageUrl(){
        return thumbImgUrl;
    }

    private void initView(){

        image = (ImageView)layoutView.findViewById(R.id.iv_image);
        btnClose = (ImageView)layoutView.findViewById(R.id.iv_image_delete);
    }

    private void addEventListeners(){
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The listener receives this holder, not the anonymous OnClickListener.
                if(removeListener != null)
                    removeListener.click(ForumImageShortViewItemHolder.this);
            }
        });
    }

    private void showImage(){

        Log.i("FishView", "load imgurl " + thumbImgUrl);
        // The message carries nothing; it only makes mHandler call showImageDetail on its own
        // thread instead of this worker thread.
        Message msg = new Message();
        mHandler.sendMessage(msg);
    }

    private void showImageDetail(){
        Glide.with(mContext)
                .load(thumbImgUrl)
                .into(image);
    }
}
