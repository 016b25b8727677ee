/*
 * Forum post editor item that shows one image and returns its display path through getText.
 * setImageUri resolves a picked Uri to a file path and shows it unchanged. setImageView posts
 * ImageThreadHandler on the current thread's looper, and that task picks the display path: the
 * given path, an existing saved thumbnail or a newly saved one. Every branch ends in showImage,
 * which loads thumbImgUrl with Glide. imageUrl and thumbImgUrl are shared by the setters, the task
 * and getText.
 */
package com.solvara.diaoyu.view.item.forum;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.util.ImageFactory;
import com.solvara.diaoyu.util.ImageUtil;
import com.solvara.diaoyu.util.Util;

import java.io.IOException;

public class ForumImageItem extends ForumBaseItem{
    public ForumImageItem(Context context){
        super(context);

        this.type = 2;
        // initView inflates forum_item_image into this view and assigns imageView, which both
        // setters later load into.
        initView();
        initBtnView();
        addEventListener();
    }

    private ImageView imageView;
    private String imageUrl;
    private String thumbImgUrl;

    private Handler handler;

    private void initView(){

        layoutView = LayoutInflater.from(getContext())
                .inflate(R.layout.forum_item_image, this);

        imageView = (ImageView)layoutView.findViewById(R.id.upload_img_preview);
        imageView.setFocusable(true);
        imageView.requestFocus();
    }

    public void setImageUri(Uri uri){

        // The picked image is shown as is, and getText returns its path.
        final String imgUrl = Util.getRealPath(getContext(), uri);
        this.imageUrl = imgUrl;
        this.thumbImgUrl = imgUrl;
        Glide.with(getContext())
                .load(imgUrl)
                .into(imageView);
    }

    /**
     * Only the original path is stored here; thumbImgUrl and the shown image change when the
     * posted task runs, so getText returns its earlier value (null on a new item) until then.
     */
    public void setImageView(final String imgUrl){
        Log.i("FishView", "load imgUrl " + imgUrl);

        this.imageUrl = imgUrl;

        // new Handler() binds to the calling thread's looper, so the caller needs one, and the
        // width check and any thumbnail saving run later on that same thread, not in the
        // background.
        new Handler().post(new ImageThreadHandler());
    }

    @Override
    public String getText() {
        Log.i("FishView", "thumbImgUrl " + thumbImgUrl);
        return thumbImgUrl;
    }

    /**
     * 展示图片
     */
    private void showImage(){
        Log.i("FishViewUrl", this.thumbImgUrl);
        Glide.with(getContext())
                .load(thumbImgUrl)
                .into(imageView);
    }

    class ImageThreadHandler implements Runnable{

        @Override
        public void run() {

            // A path containing "_thumb" after its first character is taken as already reduced and
            // shown directly; a path that starts with "_thumb" gives index 0 and goes through the
            // width check.
            if(imageUrl.indexOf("_thumb") > 0){

                thumbImgUrl = imageUrl;
                showImage();
            }else{

                Log.i("FishViewUrl", "size " + ImageFactory.getImageWidth(imageUrl));
                //小于最大宽度的图，直接打开
                if(ImageFactory.getImageWidth(imageUrl) <= 600){

                    thumbImgUrl = imageUrl;
                    showImage();
                }else{
                    // The name is getFileName's result with "_thumb.jpg" appended, so repeated
                    // calls for one image look up the same saved file.
                    String fileName = Util.getFileName(imageUrl) + "_thumb.jpg";

                    try{

                        thumbImgUrl = ImageUtil.isExistFile(fileName);

                        // A thumbnail that isExistFile reports as saved is shown without
                        // rebuilding; otherwise a bitmap is built from the original with the
                        // 600.0F width, saved under the name and shown.
                        if(thumbImgUrl != ""){

                            showImage();
                        }else{

                            final Bitmap bitmap = ImageFactory.getimageByWidth(imageUrl, 600.0F);
                            //保存并将图片显示出来
                            thumbImgUrl = ImageUtil.saveFile(getContext(), bitmap, fileName);
                            showImage();
                        }
                    }catch(IOException ex){
                        // On an I/O error the original image is used.
                        ex.printStackTrace();
                        thumbImgUrl = imageUrl;
                        showImage();
                    }
                }
            }
        }
    }
}
