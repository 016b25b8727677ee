/*
 * Shows a product's detail web page in a WebView. The product arrives through setProduct, or from
 * the saved state under "product" after the fragment is recreated. onCreateView finds the WebView
 * and calls setViewReady. lazyLoadData later builds the url from the product's pid, sets up the
 * WebView, attaches the logged-in user's cookie and loads the page.
 */
package com.solvara.diaoyu.view.fragment.mall.product;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.solvara.diaoyu.BaseFragment;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.product.ProductCollectItem;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.util.FishWebViewClient;
import com.solvara.diaoyu.util.UrlUtil;
import com.solvara.diaoyu.util.Util;

/**
 * The "详情" tab of a product: its detail page, loaded the first time the tab is shown.
 */
public class ProductDetailFragment extends BaseFragment {

    private View layoutView;
    private WebView webView;
    private ProductCollectItem productCollectItem;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutView = inflater.inflate(R.layout.fragment_product_detail, null);
        if (savedInstanceState != null) {
            // Reads back the item that onSaveInstanceState stored under the same key, so a
            // recreated fragment still knows which page to load.
            productCollectItem = (ProductCollectItem) savedInstanceState.get("product");
        }
        webView = (WebView) layoutView.findViewById(R.id.product_detail_webview);
        setViewReady();
        return layoutView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("product", productCollectItem);
    }

    /**
     * Must be called before lazyLoadData runs, because lazyLoadData reads pid from this item.
     */
    public void setProduct(ProductCollectItem product) {
        productCollectItem = product;
    }

    @Override
    protected void lazyLoadData() {
        setLoadAlready();
        String url = UrlUtil.product(productCollectItem.pid);

        // JavaScript and DOM storage are switched on for the page's scripts. Wide viewport with
        // overview mode fits the page to the screen width.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setLoadsImagesAutomatically(true);

        FishWebViewClient webViewClient = new FishWebViewClient();
        webViewClient.init(getActivity());
        webView.setWebViewClient(webViewClient);

        // The logged-in user's cookie goes with the first request.
        if (Global.curr.getLoggedInUser() != null) {
            Util.setCookie(getActivity(), url, "lediao_Pauth", Global.curr.getLoggedInUser().encryptCode);
        }
        webView.loadUrl(url);
    }
}
