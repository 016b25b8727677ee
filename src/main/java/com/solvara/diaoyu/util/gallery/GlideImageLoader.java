/*
 * Adapts the photo picker's ImageLoader callbacks to Glide: displayImage loads a local file scaled
 * to the picker's cell size, and clearMemoryCache empties Glide's memory cache through the context
 * that displayImage last stored.
 */
package com.solvara.diaoyu.util.gallery;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import cn.finalteam.galleryfinal.ImageLoader;
import cn.finalteam.galleryfinal.widget.GFImageView;

import java.io.File;

/** Draws the photo picker's thumbnails with Glide, from the local files, at the asked size. */
public class GlideImageLoader implements ImageLoader {

    /**
     * Remembered from the last displayImage call and null until then, so a clear before any image
     * is shown does nothing.
     */
    private transient Context context;

    @Override
    public void displayImage(Activity activity, String path, GFImageView imageView, Drawable defaultDrawable, int width, int height) {
        context = activity.getApplicationContext();
        Glide.with(activity)
                .load(new File(path))
                .placeholder(defaultDrawable)
                .error(defaultDrawable)
                .override(width, height)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(imageView);
    }

    @Override
    public void clearMemoryCache() {
        if (context != null) {
            Glide.get(context).clearMemory();
        }
    }
}
