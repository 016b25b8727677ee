/*
 * Binds one index icon to a grid cell and turns a tap into navigation chosen by the icon's type.
 * setData stores the item, loads its picture with Glide and sets its title, then installs a click
 * listener. At click time, openActivity switches on the type to start an activity, open a URL in a
 * web view, or launch a mini program through the WXAPI SDK. The holder lives as long as its
 * recycled view, so each bind replaces the stored item.
 */
package com.solvara.diaoyu.view.adapter.index;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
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
import com.solvara.diaoyu.collect.item.IndexIconCollectItem;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.network.ServerHttp;

public class IndexIconViewHolder {
    private Activity mActivity;
    private ImageView pic;
    private TextView txtTitle;
    private View layoutView;
    private IndexIconCollectItem indexIconCollectItem;

    public IndexIconViewHolder(View view, Activity context) {
        this.layoutView = view;
        this.mActivity = context;
        initView();
    }

    public void setData(IndexIconCollectItem indexIconCollectItem){
        this.indexIconCollectItem =  indexIconCollectItem;
        initIconView();
        // Runs on every bind, and the new listener replaces the old one. Because it reads
        // indexIconCollectItem at click time, a reused cell opens the item it was most recently
        // bound to.
        initEventListeners();
    }

    private void initView() {
        pic = (ImageView) this.layoutView.findViewById(R.id.index_icon_pic);
        txtTitle = (TextView) this.layoutView.findViewById(R.id.index_icon_text);
    }

    private void initIconView(){
        Glide.with(this.mActivity).load(indexIconCollectItem.pic).asBitmap().into(pic);
        txtTitle.setText(indexIconCollectItem.title);
    }

    private void initEventListeners(){
        this.layoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity();
            }
        });
    }

    private void openActivity() {
        // icon type decides which screen opens
        switch (this.indexIconCollectItem.type){
            case 2:
                showDiaodian();
                break;
            case 1:
                showThreadCategory();
                break;
            case 3:
                showSkill();
                break;
            case 12:
                showLive();
                break;
            case 8:
                showVideo();
                break;
            case 6:
                showStore();
                break;
            case 13:
                showDuobao();
                break;
            case 40:
                openUrl();
                break;
            case 50:
                showWeather();
                break;
            case 80:
                showMiniApp();
                break;
            default:
                break;
        }
    }

    private void showThreadCategory() {
        // Looks up the category by the icon's tid in the shared Global data; if the category is
        // missing, only a short toast is shown instead of opening the list.
        ForumCateCollectItem forumCateCollectItem = Global.data.forumCateCollect.getForumCate(this.indexIconCollectItem.tid);
        if(forumCateCollectItem ==  null){
            Toast.makeText(this.mActivity, "该分类不存在", Toast.LENGTH_SHORT).show();
        }else {
            Bundle data = new Bundle();
            // The category travels as a Serializable under the key "cate".
            data.putSerializable("cate", forumCateCollectItem);
            Intent intent = new Intent(this.mActivity, ThreadListActivity.class);
            intent.putExtras(data);
            this.mActivity.startActivity(intent);

        }
    }

    private void openUrl() {
        // A uid of 0 is treated as not logged in: a broadcast asks for the login redirect instead
        // of opening the page.
        if(Global.curr.getUser(true).uid == 0){
            Intent broadcastIntent = new Intent("com.diaoyu365.com.login.redirect");
            this.mActivity.sendBroadcast(broadcastIntent);
        }else{
            Intent intent = new Intent(this.mActivity, WebViewActivity.class);
            // The item url is passed through ServerHttp.encryptUrl before it goes into the web
            // view's "url" extra.
            intent.putExtra("url", ServerHttp.getInstance().encryptUrl(this.indexIconCollectItem.url));
            this.mActivity.startActivity(intent);
        }
    }


    /**
     * These simple targets start their activity with no extras; only the forum category, URL and
     * mini-program cases pass item data.
     */
    private void showWeather(){
        Intent intent = new Intent(this.mActivity, WeatherActivity.class);
        this.mActivity.startActivity(intent);
    }
    private void showSkill(){
        Intent intent = new Intent(this.mActivity, ArticleActivity.class);
        this.mActivity.startActivity(intent);
    }
    private void showLive(){
        Intent intent = new Intent(this.mActivity, LiveIndexActivity.class);
        this.mActivity.startActivity(intent);
    }
    private void showVideo(){
        Intent intent = new Intent(this.mActivity, VideoIndexActivity.class);
        this.mActivity.startActivity(intent);
    }
    private void showDuobao(){
        Intent intent = new Intent(this.mActivity, DuobaoActivity.class);
        this.mActivity.startActivity(intent);
    }
    private void showDiaodian(){
        Intent intent = new Intent(this.mActivity, DiaoListActivity.class);
        this.mActivity.startActivity(intent);
    }
    private void showStore(){
        Intent intent = new Intent(this.mActivity, StoreActivity.class);
        this.mActivity.startActivity(intent);
    }

    private void showMiniApp(){
        String appId = "YOUR_WECHAT_APP_ID";
        IWXAPI api = WXAPIFactory.createWXAPI(this.mActivity, appId);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        // The item's tag names the mini program and its url is the page path inside it; the
        // release build type is requested.
        req.userName = this.indexIconCollectItem.tag;
        req.path = this.indexIconCollectItem.url;
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        api.sendReq(req);
    }
}
