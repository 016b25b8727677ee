/*
 * Shows the launch screen and fills the shared Global.data before MainActivity opens. With no
 * network, it parses JSON strings saved in the "user_info" FishStock store and opens MainActivity
 * at once. Otherwise it runs a chain of GET requests: HTTP DNS, then ads, then categories, then
 * notices. Each step starts the next from its own callback, on success or on error, so the chain
 * ends in startMainActivity. Along the way each response's raw string is saved under a cache key
 * for later offline starts.
 */
package com.solvara.diaoyu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.solvara.diaoyu.FishApplication;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.config.Project;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;
import com.solvara.diaoyu.parse.Parse;
import com.solvara.diaoyu.util.DeviceHelper;
import com.solvara.diaoyu.util.FishStock;
import com.solvara.diaoyu.util.JsonHelper;
import com.solvara.diaoyu.util.StatusBarManager;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {
    /**
     * Time of the last back press that showed the exit toast; it starts at 0, so the first press
     * always shows the toast.
     */
    private long mExitTime;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarManager.initSystemBar(this, R.color.splash_bg_color);
        // Resets the shared FishApplication.flag to 0 each time this screen is created.
        FishApplication.flag = 0;
        startLoadData();
    }

    protected void onStart() {
        super.onStart();
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Needs two back presses within 2000 ms to leave. A press at 0 ms shows the toast, a
            // press at 1500 ms finishes, and a press at 2500 ms shows the toast again.
            if (System.currentTimeMillis() - mExitTime > 2000) {
                Toast.makeText(getApplicationContext(), R.string.exist_confirm, Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            // Returning true consumes the back key, so the system's default finish does not run.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 开始加载数据
     */
    private void startLoadData() {
        // Passes this activity to ServerHttp before any request is sent; loadNotify later uses the
        // no-argument getInstance().
        ServerHttp.getInstance(this);
        //如果未联网，不发送服务请求。
        if (!DeviceHelper.isNetworkAvaiable(getApplicationContext())) {
            // Offline path: whatever cached JSON exists is parsed, and MainActivity opens without
            // any request.
            loadCacheData();
            startMainActivity();
            return;
        }

        //初始化sp中的缓存
        initCachIndex();
        //获取httpDns
        getHttpDns();
    }

    /**
     * 加载SharePrifers中缓存的数据
     */
    private boolean loadCacheData() {
        //缓存广告
        String strAd = FishStock.getInstance(getApplicationContext(), "user_info").getString("cache_ad");
        // Each cache is parsed only if the one before it was non-empty. The method returns true
        // only when all four (ad, category, index, notify) are present.
        if (!strAd.equals("")) {
            JSONObject jsonObj = JsonHelper.strToJson(strAd);
            Parse.parseAd(jsonObj);
            //缓存分类
            String strCate = FishStock.getInstance(getApplicationContext(), "user_info").getString("cache_cate");
            if (!strCate.equals("")) {
                JSONObject jsonObjCate = JsonHelper.strToJson(strCate);
                Parse.parseForumCategory(jsonObjCate);
                //缓存首页
                String strIndex = FishStock.getInstance(getApplicationContext(), "user_info").getString("cache_index");
                if (!strIndex.equals("")) {
                    JSONObject jsonObjIndex = JsonHelper.strToJson(strIndex);
                    Global.data.forumCollect = Parse.parseForum(jsonObjIndex);
                    //缓存公告栏
                    String strNotify = FishStock.getInstance(getApplicationContext(), "user_info").getString("cache_notify");
                    if (!strNotify.equals("")) {
                        JSONObject jsonObjNotify = JsonHelper.strToJson(strNotify);
                        Global.data.notifyForumCollect = Parse.parseForum(jsonObjNotify, "list");
                        try {
                            // A missing invite_title is printed and skipped, and the method still
                            // returns true.
                            Global.data.inviteTitle = jsonObjNotify.getString("invite_title");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 从缓存中初始化帖子list
     */
    private void initCachIndex() {
        //缓存首页
        String strIndex = FishStock.getInstance(getApplicationContext(), "user_info").getString("cache_index");
        if (!strIndex.equals("")) {
            JSONObject jsonObjIndex = JsonHelper.strToJson(strIndex);
            Global.data.forumCollect = Parse.parseForum(jsonObjIndex);
        }
    }

    /*获取域名对应的ip地址*/
    private void getHttpDns() {
        ServerHttp.getInstance(this).sendGet(Project.HTTP_DNS + "/d?dn=www.anglerhub.example", new ServerCallback() {
            @Override
            public void callBack(String str) {
                super.callBack(str);
                Project.SERVER_IP = "http://" + str + ":8081";
                loadAdInfo();
            }

            @Override
            public void error(VolleyError error) {
                super.error(error);
                // On failure, a fixed host with the same port is used, and the chain still moves
                // on to the ads.
                Project.SERVER_IP = "http://www.anglerhub.example:8081";
                loadAdInfo();
            }
        });
    }

    /*获取广告*/
    private void loadAdInfo() {
        // The raw text goes to callBack, which caches it under cache_ad, and the parsed object
        // goes to success. Either success or error starts the category request.
        ServerHttp.getInstance(this).sendGet("https://www.anglerhub.example/api/ad.html", new ServerCallback() {
            @Override
            public void success(JSONObject result) {
                super.success(result);
                Parse.parseAd(result);
                loadCateInfo();
            }

            @Override
            public void callBack(String str) {
                super.callBack(str);
                FishStock.getInstance(getApplicationContext(), "user_info").set("cache_ad", str);
            }

            @Override
            public void error(VolleyError error) {
                super.error(error);
                loadCateInfo();
            }
        });
    }

    /*获取分类*/
    private void loadCateInfo() {
        // Same pattern as loadAdInfo: the raw text is cached under cache_cate, and either outcome
        // moves on to loadNotify.
        ServerHttp.getInstance(this).sendGet("https://www.anglerhub.example/api/feed/category.html", new ServerCallback() {
            @Override
            public void success(JSONObject result) {
                super.success(result);
                Parse.parseForumCategory(result);
                loadNotify();
            }

            @Override
            public void callBack(String str) {
                super.callBack(str);
                FishStock.getInstance(getApplicationContext(), "user_info").set("cache_cate", str);
            }

            @Override
            public void error(VolleyError error) {
                super.error(error);
                loadNotify();
            }
        });
    }

    /*获取邀请码和公告*/
    private void loadNotify() {
        // Last step of the chain: the notice list and invite title are stored, the raw text is
        // cached under cache_notify, and MainActivity opens on success or error.
        ServerHttp.getInstance().sendGet("https://www.anglerhub.example/api/index/notify.html", new ServerCallback() {
            @Override
            public void success(JSONObject result) {
                super.success(result);
                Global.data.notifyForumCollect = Parse.parseForum(result, "list");
                try {
                    Global.data.inviteTitle = result.getString("invite_title");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                startMainActivity();
            }

            @Override
            public void callBack(String str) {
                super.callBack(str);
                FishStock.getInstance(getApplicationContext(), "user_info").set("cache_notify", str);
            }

            @Override
            public void error(VolleyError error) {
                super.error(error);
                startMainActivity();
            }
        });
    }

    /*启动主界面*/
    private void startMainActivity() {
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        startActivity(intent);
        // Finishing removes the launch screen, so back from MainActivity does not return to it.
        finish();
    }


}
