/*
 * Uses the same footer states as LoadFooter but inflates the product layout,
 * include_load_more_product. It offers only the no-argument empty state, so the empty image and
 * caption are never set here. It starts hidden, and each public set call makes it visible again
 * before changing the loading row or the empty panel.
 */
package com.solvara.diaoyu.view.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvara.diaoyu.R;

/**
 *分页载入更多 底部视图
 */
public class ProductLoadFooter extends FrameLayout {

    private ProgressBar progressBar;
    private TextView txtLoading;
    private View layoutView;
    private ImageView emptyPic;
    private TextView txtEmptyDesc;
    private LinearLayout llHasData;
    private FrameLayout llNoDataDesc;

    public ProductLoadFooter(Context context) {
        super(context);
        initView();
        // Hidden at construction; it appears only after one of the set calls.
        hidden();
    }
    /**
     * As in LoadFooter, the loading calls leave the empty panel's visibility as it was, so they do
     * not undo setDataEmpty.
     */
    public void setLoadingMore() {
        showSelf();
        progressBar.setVisibility(VISIBLE);
        txtLoading.setText("加载中...");
    }

    public void setLoadingEnd() {
        showSelf();
        progressBar.setVisibility(GONE);
        txtLoading.setText("没有更多");
    }

    public void setDataEmpty() {
        showSelf();
        llHasData.setVisibility(GONE);
        llNoDataDesc.setVisibility(VISIBLE);
    }

    /**
     * Zeroes every margin of the spinner and the loading text, not only the top one.
     */
    public void clearTopMargin() {
        resetTopMargin(progressBar);
        resetTopMargin(txtLoading);
    }

    public void hidden() {
        setVisibility(View.GONE);
    }
    private void showSelf() {
        setVisibility(VISIBLE);
    }
    private void resetTopMargin(View view) {
        // Requires both views to be direct children of a LinearLayout in
        // include_load_more_product, otherwise the cast throws.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
        lp.setMargins(0,0,0,0);
        view.setLayoutParams(lp);
    }

    private void initView() {
        layoutView = LayoutInflater.from(getContext()).inflate(R.layout.include_load_more_product, this);
        txtLoading = (TextView) layoutView.findViewById(R.id.txt_loading);
        progressBar = (ProgressBar) layoutView.findViewById(R.id.loading_bar);
        emptyPic = (ImageView) layoutView.findViewById(R.id.empty_pic);
        txtEmptyDesc = (TextView) layoutView.findViewById(R.id.empty_txt);
        llHasData = (LinearLayout) layoutView.findViewById(R.id.load_more);
        llNoDataDesc = (FrameLayout) layoutView.findViewById(R.id.no_data_desc);
    }
}
