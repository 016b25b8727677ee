package com.umeng.socialize.media;

import android.content.Context;

/** Stand-in for Umeng share's image: the address of the picture to share. */
public class UMImage {

    private final String url;

    public UMImage(Context context, String url) {
        this.url = url;
    }
}
