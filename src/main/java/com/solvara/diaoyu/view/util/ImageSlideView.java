/*
 * Shows a swipeable row of images loaded by Glide from paths, with one indicator dot per image.
 * setData replaces the path list and rebuilds the pages, the dots and the adapter. Page views are
 * built up front in imageViews, and the adapter only adds them to and removes them from the pager.
 * The view listens to its own pager, and each page change re-marks the dot for the new position.
 */
package com.solvara.diaoyu.view.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solvara.diaoyu.R;

import java.util.ArrayList;
import java.util.List;

public class ImageSlideView extends FrameLayout implements ViewPager.OnPageChangeListener{

    private View layoutView;
    private ViewPager viewPager;
    private LinearLayout indicatorLayout;

    private ImageSliderAdapter imageSliderAdapter;
    /**
     * Holds one prebuilt page per path, in the same order as imageList, and the adapter indexes it
     * by position.
     */
    private List<View> imageViews;
    /**
     * Indexed by page position, so it must match imageViews in length for onPageSelected to mark
     * the right dot.
     */
    private ImageView[] indicatorViewArr;

    /**
     * setData replaces this reference with the caller's list instead of copying into it.
     */
    private ArrayList<String> imageList = new ArrayList<>();

    public ImageSlideView(@NonNull Context context) {
        super(context);
        imageViews = new ArrayList<>();
        initView();
    }

    public void setData(ArrayList<String> imageList) {
        this.imageList = imageList;
        initViewPage();
    }

    private void initView() {
        layoutView = LayoutInflater.from(getContext()).inflate(R.layout.include_image_slide, this);
        viewPager = layoutView.findViewById(R.id.view_pager);
        indicatorLayout = layoutView.findViewById(R.id.layout_viewpager_indicator);
    }

    /**
     * Views and indicator dots are replaced, so each call starts from the current imageList.
     * imageList must hold at least one path, because position 0 is marked right away.
     */
    private void initViewPage() {
        // Detaching the old adapter first lets the pager destroy its pages while imageViews still
        // holds them; clearing first would make destroyItem index an empty list.
        viewPager.setAdapter(null);
        imageViews.clear();
        indicatorLayout.removeAllViews();
        //创建ImageView列表
        for (int i = 0; i < imageList.size(); i++) {
            imageViews.add(createImageView(imageList.get(i)));
        }
        imageSliderAdapter = new ImageSliderAdapter();
        // Keeps up to three pages on each side alive, so with seven or fewer images no page is
        // destroyed while swiping.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setCurrentItem(0);
        // Removing before adding keeps repeated setData calls from registering this listener
        // twice, which would re-mark the dots twice per page change.
        viewPager.removeOnPageChangeListener(this);
        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(imageSliderAdapter);

        //初始化指示点
        initIndicator();
        //设置指示点位置
        setIndicatorPosition(0);
    }

    private void initIndicator() {
        indicatorViewArr = new ImageView[imageList.size()];
        for (int i = 0; i < imageList.size(); i++) {
            // Inflated with no parent and then added, so the layout root's own layout_ attributes
            // are not applied to the dot.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.view_cycle_viewpager_indicator, null);
            indicatorViewArr[i] = view.findViewById(R.id.image_indicator);
            indicatorLayout.addView(view);
        }
    }

    private View createImageView(String imgPath) {
        View imageView = LayoutInflater.from(getContext()).inflate(R.layout.view_banner, null);
        ImageView picImageView = imageView.findViewById(R.id.ad_pic);
        TextView adTitle = imageView.findViewById(R.id.ad_title);
        // The banner layout carries a title, which is hidden because this slider shows images
        // only.
        adTitle.setVisibility(GONE);
        Glide.with(getContext()).load(imgPath).into(picImageView);
        return imageView;
    }

    /**
     * Every dot is reset before the chosen one is marked, so exactly one dot stays highlighted;
     * position must lie between 0 and the image count minus one.
     */
    private void setIndicatorPosition(int position) {
        for (int i = 0; i < indicatorViewArr.length; i++) {
            indicatorViewArr[i].setBackgroundResource(R.drawable.icon_point);
        }
        indicatorViewArr[position].setBackgroundResource(R.drawable.icon_point_pre);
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

    private class ImageSliderAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The returned key is the page view itself, which isViewFromObject matches by
            // identity.
            container.addView(imageViews.get(position));
            return imageViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; it stays in imageViews and is added again when the page
            // comes back into range.
            container.removeView(imageViews.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }
}
