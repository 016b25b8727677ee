/*
 * Home-screen icon grid that shows a bundled default list at once and later replaces it with a
 * list fetched from the server. setActivity drives the whole sequence. It parses the default list
 * from an asset file and creates the grid adapter around it, then schedules the network load one
 * second later. The server callback reuses that adapter, so the default load must have created it
 * first.
 */
package com.solvara.diaoyu.view.item.index;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.item.IndexIconCollectItem;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;
import com.solvara.diaoyu.parse.Parse;
import com.solvara.diaoyu.view.adapter.index.IndexIconGridAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HomeIconDynamic extends FrameLayout {
    private Activity activity;
    private View layoutView;
    private GridView gdIconList;
    private IndexIconGridAdapter homeIconAdapter;
    private ArrayList<IndexIconCollectItem> iconList;

    public HomeIconDynamic(Context context) {
        super(context);
        setPadding(0, 0, 0, 0);
        setBackgroundColor(0xffffffff);
        initView();
    }

    public void setActivity(Activity activity) {
        this.activity = activity;

        initDefaultIconList();

        // A no-argument Handler binds to the calling thread's Looper. setActivity must therefore
        // run on a thread that has one, such as the main thread, and the delayed load runs there
        // too.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadIndexIcon();
            }
        }, 1000);

    }


    private void initView() {
        layoutView = LayoutInflater.from(getContext()).inflate(R.layout.include_home_icon_dynamic, this);

        gdIconList = (GridView) layoutView.findViewById(R.id.gd_home_icon);
    }

    //加载首页ICON数据
    private void loadIndexIcon() {
        // The response goes through the same parser and "list" key as the asset file. The adapter
        // then gets the new list and redraws the grid in place.
        ServerHttp.getInstance().sendGet("https://www.app-host.example/api/stats/indexIcon.html", new ServerCallback() {
            @Override
            public void success(JSONObject jsonData) {
                super.success(jsonData);
                iconList = Parse.parseIndexIconList(jsonData, "list");
                homeIconAdapter.setData(iconList);
                homeIconAdapter.notifyDataSetChanged();
            }
        });
    }

    //初始化ICON列表
    private void initIconList() {
        // The adapter takes the activity, which is why it is only created after setActivity has
        // stored it.
        homeIconAdapter = new IndexIconGridAdapter(iconList, activity);
        gdIconList.setAdapter(homeIconAdapter);
    }

    /*
      初始化默认ICON列表
     */
    private void initDefaultIconList() {
        try {
            InputStream in = activity.getAssets().open("default_icon.txt");
            int length = in.available();
            byte[] buffer = new byte[length];
            in.read(buffer);
            in.close();
            // The bytes are decoded with the platform default charset and parsed as one JSON
            // object that holds a "list" array.
            String result = new String(buffer);
            JSONTokener jsonTokener = new JSONTokener(result);
            JSONObject jsonData = (JSONObject) jsonTokener.nextValue();
            iconList = Parse.parseIndexIconList(jsonData, "list");

            initIconList();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
