/*
 * Base for presenters: keeps the caller's context, and destroy is an empty hook for subclasses.
 */
package com.solvara.diaoyu.pressenter;

import android.content.Context;

/**
 * 中转层基类
 */
public class BasePresenter {
    protected final Context mContext;

    public BasePresenter(Context context) {
        mContext = context;
    }

    public void destroy() {

    }
}
