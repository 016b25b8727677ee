/*
 * Inflates a fixed header layout into itself when constructed; since inflate is given this as its
 * root, getLayoutView returns this view itself.
 */
package com.solvara.diaoyu.view.fragment.local;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.solvara.diaoyu.R;

public class DiscoverHeaderView extends FrameLayout{
    private View layoutView;

    public DiscoverHeaderView(Context context) {
        super(context);
        initView();
    }

    public View getLayoutView() {
        return layoutView;
    }

    private void initView() {
        layoutView = LayoutInflater.from(getContext()).inflate(R.layout.include_local_fragment_header,this);
    }
}
