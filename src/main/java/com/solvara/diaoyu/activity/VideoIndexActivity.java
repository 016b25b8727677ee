/*
 * Video home screen with a banner, an icon grid and a vertical list of per-category video rows,
 * all built from one GET response in loadData. initializationView first binds the views in
 * initView, so that addEventListeners and the network callback can use the fields. Clicks open a
 * live-video screen with a "type" extra, the category list with cateid 0, or the search screen
 * with the "视频" category.
 */
package com.solvara.diaoyu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solvara.diaoyu.BaseActivity;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.activity.local.VideoActivity;
import com.solvara.diaoyu.activity.user.SearchActivity;
import com.solvara.diaoyu.activity.video.VideoCateListActivity;
import com.solvara.diaoyu.collect.ad.AdCollectItem;
import com.solvara.diaoyu.collect.video.VideoCateItem;
import com.solvara.diaoyu.collect.video.VideoCateListItem;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;
import com.solvara.diaoyu.parse.Parse;
import com.solvara.diaoyu.view.adapter.video.VideoIconAdapter;
import com.solvara.diaoyu.view.item.index.HomeBanner;
import com.solvara.diaoyu.view.item.video.VideoCateViewItem;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Listens for clicks on the two live panels and the "more" button through onClick.
 */
public class VideoIndexActivity extends BaseActivity implements View.OnClickListener {

    private HomeBanner banner;
    private LinearLayout bannerLayout;
    private LinearLayout llVideoLiveKL, llVideoLiveSH;
    private GridView gvIconList;
    private ScrollView scrollView;
    private LinearLayout llVideoListContainer;
    private TextView btnVideoCateMore;

    protected void initializationView(Bundle savedInstanceState) {
        super.initializationView(savedInstanceState);
        setContentView(R.layout.activity_video_index);
        setTitle("视频");
        initView();
        addEventListeners();
        loadData();
    }

    private void initView() {
        bannerLayout = (LinearLayout) findViewById(R.id.video_banner);
        // The banner is built in code and added to the layout's container, not inflated from XML.
        banner = new HomeBanner(getApplicationContext());
        bannerLayout.addView(banner);
        llVideoLiveKL = (LinearLayout) findViewById(R.id.video_live_kl);
        llVideoLiveSH = (LinearLayout) findViewById(R.id.video_live_sh);

        gvIconList = (GridView) findViewById(R.id.gv_icon_list);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        llVideoListContainer = (LinearLayout) findViewById(R.id.ll_video_list_container);
        btnVideoCateMore = (TextView) findViewById(R.id.video_cate_more);
    }

    private void addEventListeners() {
        llVideoLiveKL.setOnClickListener(this);
        llVideoLiveSH.setOnClickListener(this);
        btnVideoCateMore.setOnClickListener(this);
        findViewById(R.id.header_search).setVisibility(View.VISIBLE);
        findViewById(R.id.header_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), SearchActivity.class);
                intent.putExtra("search_cate", "视频");
                startActivity(intent);
            }
        });
    }

    /**
     * 加载网络数据
     */
    private void loadData() {
        // Only success is handled. It fills the banner from ad_list, the grid from menu_list and
        // the row list from video_list, then hides the loading view.
        ServerHttp.getInstance().sendGet("https://www.anglerhub.example/api/video/videoIndex.html", new ServerCallback() {
            @Override
            public void success(JSONObject result) {
                super.success(result);
                ArrayList<AdCollectItem> arr = Parse.parseAd(result, "ad_list");
                banner.setData(VideoIndexActivity.this, arr);
                ArrayList<VideoCateItem> iconList = Parse.parseVideoCateList(result, "menu_list");
                VideoIconAdapter iconAdapter = new VideoIconAdapter(getApplicationContext(), iconList);
                gvIconList.setAdapter(iconAdapter);

                ArrayList<VideoCateListItem> cateListArr = Parse.parseVideoIndexCateList(result, "video_list");
                // Appends one VideoCateViewItem per category entry to the container, in the order
                // of the response.
                for (int i = 0; i < cateListArr.size(); i++) {
                    VideoCateViewItem videItem = new VideoCateViewItem(getApplicationContext());
                    videItem.setData(cateListArr.get(i));
                    llVideoListContainer.addView(videItem);
                }
                // Returns the scroll view to the top once the rows are added.
                scrollView.scrollTo(0, 0);
                hideLoading();
            }
        });
    }

    /**
     * Ids other than the three shown are ignored.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_live_sh:
                showSiHaiLive();
                break;
            case R.id.video_live_kl:
                showKuaiLeLive();
                break;
            case R.id.video_cate_more:
                showMoreVideoCate();
                break;
        }
    }

    /*显示快乐直播*/
    private void showKuaiLeLive() {
        Intent intent = new Intent(getApplicationContext(), VideoActivity.class);
        // The "type" extra tells VideoActivity which live source to show: "kuaile" here, "sihai"
        // in showSiHaiLive.
        intent.putExtra("type", "kuaile");
        startActivity(intent);
    }

    /*显示四海直播*/
    private void showSiHaiLive() {
        Intent intent = new Intent(getApplicationContext(), VideoActivity.class);
        intent.putExtra("type", "sihai");
        startActivity(intent);
    }

    /**
     * 显示视频分类
     */
    private void showMoreVideoCate() {
        Intent intent = new Intent(getApplicationContext(), VideoCateListActivity.class);
        // The start goes through the application context, not the activity, so Android requires
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // cateid 0 and an empty flag are passed to the category list.
        intent.putExtra("cateid", 0);
        intent.putExtra("flag", "");
        getApplicationContext().startActivity(intent);
    }


}
