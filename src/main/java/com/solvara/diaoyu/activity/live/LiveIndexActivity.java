/*
 * Builds the live-streaming home screen and the entry point for starting a broadcast. On creation
 * it shows a progress dialog and fetches one index response. Its "ad_list" feeds a banner, and its
 * "list" becomes category sections stacked in liveContainer, each shown as a list or a grid
 * depending on its type. The create button first checks login and asks the server about the user's
 * own room. Depending on the return code it opens the start screen for a new stream, reopens the
 * push-stream screen for one in progress, or shows a verification notice.
 */
package com.solvara.diaoyu.activity.live;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.solvara.diaoyu.BaseActivity;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.ad.AdCollectItem;
import com.solvara.diaoyu.collect.live.LiveCateListItem;
import com.solvara.diaoyu.collect.live.LiveCollectItem;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;
import com.solvara.diaoyu.parse.Parse;
import com.solvara.diaoyu.view.item.index.HomeBanner;
import com.solvara.diaoyu.view.item.live.LiveCateGridView;
import com.solvara.diaoyu.view.item.live.LiveCateListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveIndexActivity extends BaseActivity implements View.OnClickListener
{
    private LinearLayout liveContainer;
    private ImageButton btnCreateLive;
    private HomeBanner banner;
    private LinearLayout bannerLayout;

    private User user;
    @Override
    protected void initializationView(Bundle savedInstanceState)
    {
        super.initializationView(savedInstanceState);
        setContentView(R.layout.activity_live_index);
        setTitle("直播");
        // The user is read once at creation, and its uid is used in both requests on this screen.
        user = Global.curr.getUser(true);
        initView();
        addEventListeners();
        // The dialog is shown before the request starts and is hidden in the success callback.
        showProgressDialog();
        loadData();
    }

    private void initView()
    {
        liveContainer = (LinearLayout) findViewById(R.id.ll_video_list_container);
        btnCreateLive = (ImageButton) findViewById(R.id.live_create);
        bannerLayout = (LinearLayout) findViewById(R.id.video_banner);
        // The banner is built with the application context and only later receives this activity
        // through setData.
        banner = new HomeBanner(getApplicationContext());
        bannerLayout.addView(banner);
    }

    private void addEventListeners()
    {
        btnCreateLive.setOnClickListener(this);
    }

    private void loadData()
    {
        ServerHttp.getInstance().sendGet("https://www.fishing-app.example/api/index/liveIndex.html?uid=" + user.uid, new ServerCallback()
        {
            @Override
            public void success(JSONObject result)
            {
                super.success(result);
                hideProgressDialog();
                ArrayList<AdCollectItem> arr = Parse.parseAd(result, "ad_list");
                banner.setData(LiveIndexActivity.this, arr);
                ArrayList<LiveCateListItem> cateListArr = Parse.parseLiveIndexCateList(result, "list");
                for(int i = 0; i<cateListArr.size(); i++)
                {
                    // Type 1 categories are always added as a list, even with no items. Type 3
                    // also uses a list, and every other type a grid, but both of those are added
                    // only when they hold items.
                    if(cateListArr.get(i).cateItem.type == 1)
                    {
                        LiveCateListView videItem = new LiveCateListView(LiveIndexActivity.this);
                        videItem.setData(cateListArr.get(i));
                        liveContainer.addView(videItem);
                    }
                    else if(cateListArr.get(i).cateItem.type == 3)
                    {
                        if(cateListArr.get(i).arrayList().size() > 0)
                        {
                            LiveCateListView videItem = new LiveCateListView(LiveIndexActivity.this);
                            videItem.setData(cateListArr.get(i));
                            liveContainer.addView(videItem);
                        }
                    }
                    else
                    {
                        if(cateListArr.get(i).arrayList().size() > 0)
                        {
                            LiveCateGridView videItem = new LiveCateGridView(LiveIndexActivity.this);
                            videItem.setData(cateListArr.get(i));
                            liveContainer.addView(videItem);
                        }
                    }
                }
                hideLoading();
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.live_create:
                createLiveRoom();
                break;
            default:
                break;
        }
    }

    private void createLiveRoom()
    {
        // Nothing happens for a user who is not logged in.
        if(isLogin()) {
            showProgressDialog();
            ServerHttp.getInstance().sendGet("https://www.fishing-app.example/api/index/userLive.html?uid=" + user.uid, new ServerCallback()
            {
                @Override
                public void success(JSONObject result)
                {
                    super.success(result);
                    hideProgressDialog();
                    try {
                        int code = result.getInt("retisok");
                        // Code 1 opens LiveStartActivity, 304 resumes the running stream described
                        // by "result", and 403 shows the verification notice; any other code only
                        // hides the progress dialog.
                        switch (code) {
                            case 1:
                                showNewLive();
                                break;
                            case 304:
                                // getJSONObject throws if "result" is missing, and the catch below
                                // just prints the trace.
                                showDoingLive(Parse.parseLiveItem(result.getJSONObject("result")));
                                break;
                            case 403:
                                showVerifyDialog();
                                break;
                            default:
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    private void showVerifyDialog()
    {
        // Both buttons have empty handlers, so either one only closes this non-cancelable dialog.
        new AlertDialog.Builder(this, 5).setTitle("").setMessage("开启直播需认证，请与QQ 12345678 联系").setCancelable(false).setPositiveButton("确定",
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton)
                    {

                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

            }
        }).show();
    }

    private void showDoingLive(LiveCollectItem liveCollectItem)
    {
        // The item is passed as a Serializable under "live", the same key the gift panel reads
        // from its own intent.
        Intent intent = new Intent(this, LivePushStreamActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("live", liveCollectItem);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void showNewLive()
    {
        // The login check is repeated, so the start screen cannot open for a logged-out user even
        // if this method is called from somewhere else.
        if(isLogin())
        {
            startActivity(new Intent(this, LiveStartActivity.class));
        }
    }
}
