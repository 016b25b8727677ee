package com.solvara.diaoyu.cusinterface;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solvara.diaoyu.util.BaseImageView;

import java.lang.ref.WeakReference;

/**
 * The ImageView is held weakly, so a pending load does not keep a discarded view alive. Check the
 * reference for null before using it.
 */
public interface ImageProvider {
    /**
     * 加载图片, 包括本地图片、网络
     * 图片加载完成后, 赋值imageView
     *
     * @param context
     * @param image
     * @param url
     * @param callBack
     */
    void load(Context context, WeakReference<ImageView> image, String url, BaseImageView.LoadCallback callBack);

    /**
     * 恢复网络请求
     *
     * @param context
     */
    void resumeRequests(ViewGroup viewGroup, Context context);

    /**
     * 暂停网络请求
     *
     * @param context
     */
    void pauseRequests(ViewGroup viewGroup, Context context);

    /**
     * 预先加载图片到磁盘
     *
     * @param context
     * @param url
     * @param callBack
     */
    void preload(Context context, String url, BaseImageView.LoadCallback callBack);
}
