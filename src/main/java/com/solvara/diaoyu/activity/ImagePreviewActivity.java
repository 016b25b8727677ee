/*
 * Pages through the image addresses in a ViewPager, starting at curr_image, and keeps an "n/total"
 * label in step with the page. Each page is an ImageView built when the pager asks for it, filled
 * by Glide, and removed again when the pager drops it.
 */
package com.solvara.diaoyu.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solvara.diaoyu.BaseActivity;
import com.solvara.diaoyu.R;

import java.util.ArrayList;

/**
 * 图片预览: extras "image_list" (all images) and "curr_image" (the one shown first).
 * A tap on an image closes the screen.
 */
public class ImagePreviewActivity extends BaseActivity {

    private ViewPager viewPager;
    private TextView txtIndex;
    private ArrayList<String> imageList;

    @Override
    protected void initializationView(Bundle savedInstanceState) {
        super.initializationView(savedInstanceState);
        setContentView(R.layout.activity_image_preview);

        imageList = getIntent().getStringArrayListExtra("image_list");
        // A missing list becomes an empty one, so the pager has no pages and the label reads
        // "1/0".
        if (imageList == null) {
            imageList = new ArrayList<String>();
        }
        String currImage = getIntent().getStringExtra("curr_image");
        // indexOf gives -1 when curr_image is absent or not in the list, and max moves that to the
        // first page; curr_image equal to the third entry gives index 2.
        int currIndex = Math.max(0, imageList.indexOf(currImage));

        viewPager = (ViewPager) findViewById(R.id.image_pager);
        txtIndex = (TextView) findViewById(R.id.image_index);
        viewPager.setAdapter(new ImagePagerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        viewPager.setCurrentItem(currIndex);
        // The starting page's label is set here directly, so it does not depend on a page-change
        // event.
        showIndex(currIndex);
    }

    private void showIndex(int position) {
        // Positions start at 0, so one is added: index 2 of 5 images reads "3/5".
        txtIndex.setText((position + 1) + "/" + imageList.size());
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the page key, so comparing identity is
            // enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(ImagePreviewActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // An image loads only when its page is created. Glide.with(activity) ties the load to
            // this activity's lifecycle.
            Glide.with(ImagePreviewActivity.this).load(imageList.get(position)).into(imageView);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The key is the ImageView from instantiateItem, so it is removed from the container
            // as is.
            container.removeView((View) object);
        }
    }
}
