/*
 * A list footer that switches between hidden, a loading spinner, an end-of-list message and an
 * empty-data panel. It starts hidden. Each public set call makes it visible again before changing
 * its children, and hidden() takes it out of layout with GONE. The loading row (llHasData) and the
 * empty panel (llNoDataDesc) come from one inflated layout and are switched only through their
 * visibility.
 */
package com.solvara.diaoyu.view.item;

import android.content.Context;
import android.graphics.drawable.Drawable;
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
public class LoadFooter extends FrameLayout {

    private ProgressBar progressBar;
    private TextView txtLoading;
    private View layoutView;
    private ImageView emptyPic;
    private TextView txtEmptyDesc;
    private LinearLayout llHasData;
    private FrameLayout llNoDataDesc;
    public LoadFooter(Context context) {
        super(context);
        initView();
        // Starts GONE so the footer takes no space until a loading or empty state is set.
        hidden();
    }
    /**
     * Shows the spinner and the loading text. It does not touch llHasData or llNoDataDesc, so
     * after setDataEmpty the empty panel stays shown and this row stays hidden.
     */
    public void setLoadingMore() {
        showSelf();
        progressBar.setVisibility(VISIBLE);
        txtLoading.setText("加载中...");
    }

    /**
     * Hides the spinner and shows the end-of-list text in the same row.
     */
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
     * Works like setDataEmpty() but first replaces the empty-state image and caption.
     */
    public void setDataEmpty(Drawable pic, String txt) {
        emptyPic.setImageDrawable(pic);
        txtEmptyDesc.setText(txt);
        showSelf();
        llHasData.setVisibility(GONE);
        llNoDataDesc.setVisibility(VISIBLE);
    }

    /**
     * Clears all four margins, not only the top one, on both the spinner and the loading text.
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
        // The cast requires both views to sit directly in a LinearLayout in include_loading_more;
        // any other parent type throws ClassCastException.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
        lp.setMargins(0,0,0,0);
        // Setting the params again makes the view request a new layout pass with the changed
        // margins.
        view.setLayoutParams(lp);
    }

    private void initView() {
        layoutView = LayoutInflater.from(getContext()).inflate(R.layout.include_loading_more, this);
        txtLoading = (TextView) layoutView.findViewById(R.id.txt_loading);
        progressBar = (ProgressBar) layoutView.findViewById(R.id.loading_bar);
        emptyPic = (ImageView) layoutView.findViewById(R.id.empty_pic);
        txtEmptyDesc = (TextView) layoutView.findViewById(R.id.empty_txt);
        llHasData = (LinearLayout) layoutView.findViewById(R.id.load_more);
        llNoDataDesc = (FrameLayout) layoutView.findViewById(R.id.no_data_desc);
    }
}
