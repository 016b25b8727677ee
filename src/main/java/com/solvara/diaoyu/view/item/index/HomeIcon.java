/*
 * Home-screen block of fixed shortcut icons, each opening a screen when tapped. The constructor
 * inflates the layout, keeps seven buttons in fields and registers this view as the click listener
 * for those and for five more found by id. onClick then dispatches on the view id. Screens are
 * started through the Activity passed to setActivity, so that call must come before any icon is
 * tapped. Three shortcuts open the thread list for a forum category, and one opens a web page only
 * for a logged-in user.
 */
package com.solvara.diaoyu.view.item.index;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solvara.diaoyu.R;
import com.solvara.diaoyu.activity.VideoIndexActivity;
import com.solvara.diaoyu.activity.WebViewActivity;
import com.solvara.diaoyu.activity.article.ArticleActivity;
import com.solvara.diaoyu.activity.diao.DiaoListActivity;
import com.solvara.diaoyu.activity.duobao.DuobaoActivity;
import com.solvara.diaoyu.activity.forum.ThreadListActivity;
import com.solvara.diaoyu.activity.live.LiveIndexActivity;
import com.solvara.diaoyu.activity.local.WeatherActivity;
import com.solvara.diaoyu.activity.store.StoreActivity;
import com.solvara.diaoyu.collect.item.ForumCateCollectItem;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.util.UrlUtil;

public class HomeIcon extends FrameLayout implements View.OnClickListener {
    private Activity activity;
    private View layoutView;
    private TextView btnWeather;
    private TextView btnFishing;
    private TextView btnDiao;
    private TextView btnSkill;
    private TextView btnVideo;
    private TextView btnLive;
    private TextView btnDaYuanTang;

    public HomeIcon(Context context) {
        super(context);
        setPadding(0, 0, 0, 0);
        // Opaque white in ARGB form.
        setBackgroundColor(0xffffffff);
        initView();
        addEventListeners();
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }


    private void initView() {
        layoutView = LayoutInflater.from(getContext()).inflate(R.layout.include_home_icon, this);
        btnWeather = (TextView) layoutView.findViewById(R.id.index_icon_weather);
        btnFishing = (TextView) layoutView.findViewById(R.id.index_icon_fishing);
        btnDiao = (TextView) layoutView.findViewById(R.id.index_icon_diao);
        btnSkill = (TextView) layoutView.findViewById(R.id.index_icon_skill);
        btnVideo = (TextView) layoutView.findViewById(R.id.index_icon_video);
        btnLive = (TextView) layoutView.findViewById(R.id.index_icon_live);
        btnDaYuanTang = (TextView) layoutView.findViewById(R.id.index_icon_tang);
    }

    private void addEventListeners() {
        btnWeather.setOnClickListener(this);
        btnFishing.setOnClickListener(this);
        btnDiao.setOnClickListener(this);
        btnSkill.setOnClickListener(this);
        btnVideo.setOnClickListener(this);
        btnLive.setOnClickListener(this);
        btnDaYuanTang.setOnClickListener(this);

        // These five icons have no field; they are looked up here only to attach the shared
        // listener.
        layoutView.findViewById(R.id.index_icon_duobao).setOnClickListener(this);
        layoutView.findViewById(R.id.index_icon_shop).setOnClickListener(this);
        layoutView.findViewById(R.id.index_icon_diaodian).setOnClickListener(this);
        layoutView.findViewById(R.id.index_icon_equip).setOnClickListener(this);
        layoutView.findViewById(R.id.index_icon_faq).setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.index_icon_weather://钓鱼天气
                activity.startActivity(new Intent(activity, WeatherActivity.class));
                break;
            case R.id.index_icon_fishing://钓鱼云资讯
                showFishing();
                break;
            case R.id.index_icon_skill://技巧切入
                activity.startActivity(new Intent(activity, ArticleActivity.class));
                break;
            // This case and index_icon_diaodian both open the same list screen.
            case R.id.index_icon_diao://钓场发现
                activity.startActivity(new Intent(activity, DiaoListActivity.class));
                break;
            case R.id.index_icon_live://直播广场
                activity.startActivity(new Intent(activity, LiveIndexActivity.class));
                break;
            case R.id.index_icon_video://视频观看
                activity.startActivity(new Intent(activity, VideoIndexActivity.class));
                break;
            case R.id.index_icon_duobao://钓鱼夺宝
                activity.startActivity(new Intent(activity, DuobaoActivity.class));
                break;
            case R.id.index_icon_shop://钓鱼商城
                activity.startActivity(new Intent(activity, StoreActivity.class));
                break;
            case R.id.index_icon_equip://装备淘购
                showCateBuy();
                break;
            case R.id.index_icon_diaodian://钓点推介
                activity.startActivity(new Intent(activity, DiaoListActivity.class));
                break;
            case R.id.index_icon_faq://问题专区
                showCateFaq();
                break;
            case R.id.index_icon_tang://大鱼塘
                showDaYuanTang();
                break;
        }
    }

    //装备淘购
    private void showCateBuy() {
        // The category item is built here with a fixed title and id 20, not taken from the loaded
        // category collection. ThreadListActivity receives it under the "cate" extra.
        ForumCateCollectItem forumCateCollectItem = new ForumCateCollectItem();
        forumCateCollectItem.title = "渔具装备";
        forumCateCollectItem.cateId = 20;

        Bundle bundle = new Bundle();
        bundle.putSerializable("cate", forumCateCollectItem);

        // The Intent is built with the view's context but started by activity; the target class
        // alone decides which screen opens.
        Intent intent = new Intent(getContext(), ThreadListActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    //问题专区
    private void showCateFaq() {
        // Same pattern as showCateBuy, with id 18 and its own title.
        ForumCateCollectItem forumCateCollectItem = new ForumCateCollectItem();
        forumCateCollectItem.title = "问答专区";
        forumCateCollectItem.cateId = 18;

        Bundle bundle = new Bundle();
        bundle.putSerializable("cate", forumCateCollectItem);

        Intent intent = new Intent(getContext(), ThreadListActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    //钓鱼云资讯
    private void showFishing() {
        // Unlike the other two category shortcuts, this one takes category 11 from the globally
        // loaded category collection, so the thread list gets whatever that lookup returns.
        ForumCateCollectItem forumCateCollectItem = Global.data.forumCateCollect.getForumCate(11);
        Bundle bundle = new Bundle();
        bundle.putSerializable("cate", forumCateCollectItem);
        Intent intent = new Intent(activity, ThreadListActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    //大鱼塘
    private void showDaYuanTang() {
        // When the main activity reports no login, this method starts nothing.
        if (Global.curr.mainActivity.isLogin()) {
            Intent intent = new Intent(getContext(), WebViewActivity.class);
            intent.putExtra("url", UrlUtil.getDaYuanTangUrl() );
            activity.startActivity(intent);
        }
    }
}
