/*
 * Header that stacks a banner, an icon section and a notice inside the container from
 * include_liner, in that order, and passes the hosting activity to all three.
 */
package com.solvara.diaoyu.view.item.forum;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.solvara.diaoyu.R;
import com.solvara.diaoyu.view.item.index.HomeBanner;
import com.solvara.diaoyu.view.item.index.HomeIconDynamic;
import com.solvara.diaoyu.view.item.index.HomeNotice;

public class ForumListHeader extends FrameLayout {
    private Context mContext;
    private LinearLayout layoutView;

    private HomeBanner homeBanner;
    private HomeIconDynamic homeIconDynamic;
    private HomeNotice homeNotice;

    public ForumListHeader(Context context){
        super(context);
        this.mContext = context;

        initView();
    }

    public void setActivity(Activity activity){
        // Can be called any time after construction, because the constructor creates all three
        // sections.
        homeBanner.setActivity(activity);
        homeIconDynamic.setActivity(activity);
        homeNotice.setActivity(activity);
    }

    private void initView(){

        // The layout is inflated into this view, and its layout_container holds the three
        // sections, so that id must be a LinearLayout or the cast throws.
        layoutView = (LinearLayout) LayoutInflater.from(getContext())
                .inflate(R.layout.include_liner, this)
                .findViewById(R.id.layout_container);

        homeBanner = new HomeBanner(mContext);
        layoutView.addView(homeBanner);

        homeIconDynamic = new HomeIconDynamic(mContext);
        layoutView.addView(homeIconDynamic);

        homeNotice = new HomeNotice(mContext);
        layoutView.addView(homeNotice);
    }
}
