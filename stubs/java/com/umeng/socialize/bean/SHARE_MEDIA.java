package com.umeng.socialize.bean;

/** Stand-in for Umeng share's platforms, those the app names. */
public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, WEIXIN_FAVORITE, QQ, QZONE, SINA
}
