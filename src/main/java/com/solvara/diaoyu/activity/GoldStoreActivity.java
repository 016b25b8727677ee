package com.solvara.diaoyu.activity;

import com.solvara.diaoyu.util.UrlUtil;

/**
 * 金币商城: the user's coin page (UrlUtil.goldStoreUrl), opened from the task screen.
 */
public class GoldStoreActivity extends WebViewActivity {

    @Override
    protected String getUrl() {
        return UrlUtil.goldStoreUrl();
    }

    @Override
    protected String getPageTitle() {
        return "金币商城";
    }
}
