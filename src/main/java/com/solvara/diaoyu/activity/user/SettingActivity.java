/*
 * Builds the settings screen: after setting the layout it looks up its views, wires their clicks
 * to itself, and fills in the app version and the image cache size. Clicks are told apart by view
 * id. Two of them open a web address through a shared helper, and the third clears the image disk
 * cache and shows the size again.
 */
package com.solvara.diaoyu.activity.user;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solvara.diaoyu.BaseActivity;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.util.GlideCatchUtil;
import com.solvara.diaoyu.util.UrlUtil;
import com.solvara.diaoyu.util.Util;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvSupport;
    private TextView tvThank;
    private View tvCacheClear;
    private TextView tvCacheSize;
    private TextView tvVersion;

    @Override
    protected void initializationView(Bundle savedInstanceState) {
        super.initializationView(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setTitle("设置");
        // Keep these three calls in this order, because the listeners and the detail text both use
        // the fields that initView fills.
        initView();
        addEventListeners();
        showDetail();
    }

    private void initView(){
        tvSupport = (TextView) findViewById(R.id.support);
        tvThank = (TextView) findViewById(R.id.thank);
        tvCacheClear = findViewById(R.id.cache_clear);
        tvCacheSize = (TextView) findViewById(R.id.cache_size);
        tvVersion = (TextView) findViewById(R.id.version);
    }

    private void showDetail(){
        // show current version name
        tvVersion.setText(Util.getVersionCodeName(getApplicationContext()));
        showCacheSize();
    }

    private void showCacheSize() {
        // The cache size comes back as a String and goes straight into the label, with no
        // formatting here.
        String size = GlideCatchUtil.getInstance().getCacheSize();
        tvCacheSize.setText(size);
    }

    private void addEventListeners(){
        tvSupport.setOnClickListener(this);
        tvThank.setOnClickListener(this);
        tvCacheClear.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.support:
                showSupport(); break;
            case R.id.thank:
                showSpeThank(); break;
            case R.id.cache_clear:
                showClearCache(); break;
        }
    }

    private void showSupport(){
        String url = "http://a.app.qq.com/o/simple.jsp?pkgname=com.solvara.diaoyu&fish_type=2";
        Util.openSpecialUrl(getApplicationContext(), url);
    }

    private void showSpeThank(){
        String url = UrlUtil.speThankUrl();
        Util.openSpecialUrl(getApplicationContext(), url);
    }

    private void showClearCache() {
        GlideCatchUtil.getInstance().cleanCatchDisk();
        // The size is read again right after the clear call, so the label shows the cache as it
        // stands at that moment.
        showCacheSize();
    }

}
