package com.solvara.diaoyu.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view whose loads go through an ImageProvider; LoadCallback is what a provider tells when a
 * load ends.
 */
public class BaseImageView extends ImageView {

    public BaseImageView(Context context) {
        super(context);
    }

    public BaseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface LoadCallback {
    }
}
