/*
 * Builds an ad pager that turns on its own. showAds makes one page view and one indicator dot per
 * ad, installs a new adapter over pageViews and restarts the cycle. cycleRunnable moves one page
 * on every CYCLE_TIME through CycleViewPagerHandler and then reposts itself. startCycle and
 * onDetachedFromWindow remove it before anything else, so only one turn is pending at a time.
 * Every page change, from a swipe or from the cycle, reaches onPageSelected, which moves the
 * highlighted dot.
 */
package com.solvara.diaoyu.view.item.index;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solvara.diaoyu.R;
import com.solvara.diaoyu.activity.GoldStoreActivity;
import com.solvara.diaoyu.activity.WebViewActivity;
import com.solvara.diaoyu.activity.forum.ThreadDetailActivity;
import com.solvara.diaoyu.collect.ad.AdCollectItem;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.util.UrlUtil;
import com.solvara.diaoyu.view.banner.CycleViewPagerHandler;
import com.solvara.diaoyu.view.banner.ViewFactory;

import java.util.ArrayList;

/**
 * Ad banner that turns its pages every few seconds, with one dot per ad. Until setData is called
 * it shows the home ads in Global.data.adCollect. A tap opens the ad: type "2" the coin store, a
 * thread id that thread, otherwise its url in the app's WebView (openType 0) or the browser (1).
 */
public class HomeBanner extends FrameLayout implements ViewPager.OnPageChangeListener {
    /**
     * 4 * 1000 ms between two pages.
     */
    private static final int CYCLE_TIME = 4 * 1000;

    private Activity activity;
    private View layoutView;
    private ViewPager viewPager;
    private LinearLayout indicatorLayout;
    /**
     * Holds one dot per ad, indexed like adList and pageViews. setIndicatorPosition walks this
     * array, so its length must match the page count.
     */
    private ImageView[] indicatorViewArr = new ImageView[0];

    private ArrayList<AdCollectItem> adList = new ArrayList<>();
    /**
     * BannerAdapter reads its count and its pages straight from this field. showAds therefore
     * replaces the list before it sets a new adapter.
     */
    private ArrayList<View> pageViews = new ArrayList<>();
    private CycleViewPagerHandler handler;

    /**
     * With 3 pages, the cycle goes from page 2 to (2 + 1) % 3 = 0. If the list has shrunk to one
     * page, the runnable still reposts itself until startCycle or detaching removes it.
     */
    private Runnable cycleRunnable = new Runnable() {
        @Override
        public void run() {
            if (pageViews.size() > 1) {
                // Wraps from the last ad back to the first.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % pageViews.size());
            }
            handler.postDelayed(this, CYCLE_TIME);
        }
    };

    public HomeBanner(Context context) {
        super(context);
        // The handler is created before showAds, because showAds ends in startCycle, which uses
        // it.
        handler = new CycleViewPagerHandler(context);
        initView();
        // Global.data.adCollect must already hold a list when a banner is built.
        showAds(Global.data.adCollect.getList());
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Replaces the shown ads. Taps then start their screens from this activity instead of the
     * view's context.
     */
    public void setData(Activity activity, ArrayList<AdCollectItem> list) {
        this.activity = activity;
        showAds(list);
    }

    public void setBannerHeight(int height) {
        ViewGroup.LayoutParams params = viewPager.getLayoutParams();
        params.height = height;
        viewPager.setLayoutParams(params);
    }

    private void initView() {
        layoutView = LayoutInflater.from(getContext()).inflate(R.layout.home_banner_view, this);
        viewPager = (ViewPager) layoutView.findViewById(R.id.home_banner_pager);
        indicatorLayout = (LinearLayout) layoutView.findViewById(R.id.home_banner_indicator);
        // A banner is 2/5 of the screen width high unless setBannerHeight says otherwise.
        setBannerHeight(getResources().getDisplayMetrics().widthPixels * 2 / 5);
        viewPager.addOnPageChangeListener(this);
    }

    private void showAds(ArrayList<AdCollectItem> list) {
        // Keeps the caller's list object itself, not a copy.
        adList = list;
        pageViews = new ArrayList<>();
        indicatorLayout.removeAllViews();
        indicatorViewArr = new ImageView[adList.size()];
        for (int i = 0; i < adList.size(); i++) {
            final AdCollectItem adItem = adList.get(i);
            // Each click listener holds its own final adItem, so a tap opens the ad on that page.
            View pageView = ViewFactory.getImageView(getContext(), adItem);
            pageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAd(adItem);
                }
            });
            pageViews.add(pageView);

            View dotView = LayoutInflater.from(getContext()).inflate(R.layout.view_cycle_viewpager_indicator, null);
            indicatorViewArr[i] = (ImageView) dotView.findViewById(R.id.image_indicator);
            indicatorLayout.addView(dotView);
        }
        viewPager.setAdapter(new BannerAdapter());
        // An empty list leaves no dots and no pages.
        if (pageViews.size() > 0) {
            setIndicatorPosition(0);
        }
        startCycle();
    }

    private void startCycle() {
        // Removing first keeps a second posting from doubling the turning speed.
        handler.removeCallbacks(cycleRunnable);
        if (pageViews.size() > 1) {
            handler.postDelayed(cycleRunnable, CYCLE_TIME);
        }
    }

    private void setIndicatorPosition(int position) {
        for (int i = 0; i < indicatorViewArr.length; i++) {
            indicatorViewArr[i].setBackgroundResource(i == position ? R.drawable.icon_point_pre : R.drawable.icon_point);
        }
    }

    private void openAd(AdCollectItem adItem) {
        // When setActivity or setData has not been called, the view's own context starts the
        // screen.
        Context context = activity != null ? activity : getContext();
        Intent intent;
        // The checks run in order. An ad with type "2" and tid 5 opens the coin store, and tid is
        // checked before openType, so the url is used only when tid is 0 or less.
        if ("2".equals(adItem.type)) {
            intent = new Intent(context, GoldStoreActivity.class);
        } else if (adItem.tid > 0) {
            intent = new Intent(context, ThreadDetailActivity.class);
            intent.putExtra("url", UrlUtil.threadUrl(adItem.tid));
        } else if (adItem.openType == 1) {
            // The url goes to whichever installed app handles ACTION_VIEW for it.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adItem.url));
        } else {
            intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("url", adItem.url);
        }
        if (activity == null) {
            // Some callers build the banner with the application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the turning that onDetachedFromWindow stopped.
        startCycle();
    }

    @Override
    protected void onDetachedFromWindow() {
        // A banner that is no longer shown stops turning, so its handler holds no callbacks.
        handler.removeCallbacks(cycleRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        setIndicatorPosition(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Serves the views built in showAds. instantiateItem returns the view itself, so
     * isViewFromObject can compare by identity.
     */
    private class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
