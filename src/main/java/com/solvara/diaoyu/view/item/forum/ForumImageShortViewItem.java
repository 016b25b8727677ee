/*
 * Grid cell that previews one image and has a delete button. setImage stores the path and posts a
 * task on this view that chooses the display path. A "_thumb" path, or an image 600 wide or less,
 * is used as given. Otherwise a saved "_thumb.jpg" copy is reused or created, and the original is
 * used if that throws an I/O error. showImage loads the choice with Glide, getImageUrl returns it,
 * and the delete button passes this cell to the remove listener.
 */
package com.solvara.diaoyu.view.item.forum;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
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
public class ForumImageShortViewItem extends FrameLayout {

    private View layoutView;

    private ImageView image, btnClose;
    /**
     * Null until setImageRemove is called; delete clicks do nothing while it is null.
     */
    private OnImageRemoveListener removeListener = null;

    private String imageUrl;
    /**
     * Path actually displayed and returned by getImageUrl; it stays null until the posted task
     * first runs.
     */
    private String thumbImgUrl;
    public ForumImageShortViewItem(Context ctx){
        super(ctx);

        initView();
        addEventListeners();

    }

    public void setImage(String imagePath){
        imageUrl = imagePath;
        // View.post runs the task later on the UI thread, so the width check and any bitmap saving
        // happen after setImage has returned, not inside it.
        post(new Runnable() {
            @Override
            public void run() {
                // "_thumb" found after the first character marks an already reduced image, which
                // is shown as given.
                if(imageUrl.indexOf("_thumb") > 0){
                    thumbImgUrl = imageUrl;
                    showImage();
                }else{

                    //小于最大宽度的图，直接打开
                    if(ImageFactory.getImageWidth(imageUrl) <= 600){
                        thumbImgUrl = imageUrl;
                        showImage();
                    }else{

                        // getFileName's result plus "_thumb.jpg" gives one fixed name per image,
                        // so a second setImage for the same image finds the file saved by the
                        // first.
                        String fileName = Util.getFileName(imageUrl) + "_thumb.jpg";

                        try{
                            thumbImgUrl = ImageUtil.isExistFile(fileName);
                            // An existing thumbnail is shown without rebuilding; otherwise one is
                            // produced at the 600.0F width, saved and shown.
                            if(thumbImgUrl != ""){
                                showImage();
                            }else{
                                final Bitmap bitmap = ImageFactory.getimageByWidth(imageUrl, 600.0F);
                                //保存并将图片显示出来
                                thumbImgUrl = ImageUtil.saveFile(getContext(), bitmap, fileName);
                                showImage();
                            }
                        }catch(IOException ex){
                            ex.printStackTrace();
                            // If the lookup or the save throws, the original path is both
                            // displayed and reported by getImageUrl.
                            thumbImgUrl = imageUrl;
                            showImage();
                        }
                    }
                }
            }
        });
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
        // Inflating with this as root attaches item_grid_img to the cell, so iv_image and
        // iv_image_delete are found inside it.
        layoutView = LayoutInflater.from(getContext())
                .inflate(R.layout.item_grid_img, this);

        image = (ImageView)layoutView.findViewById(R.id.iv_image);
        btnClose = (ImageView)layoutView.findViewById(R.id.iv_image_delete);
    }

    private void addEventListeners(){
        btnClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // The listener receives this cell view, not the anonymous OnClickListener.
                if(removeListener != null)
                    removeListener.click(ForumImageShortViewItem.this);
            }
        });
    }

    private void showImage(){
        Glide.with(getContext())
                .load(thumbImgUrl)
                .into(image);

        Log.i("FishView", "load imgurl " + thumbImgUrl);
    }
}
