/*
 * Shows a grid of products for one sub-category. The category object comes from the launching
 * intent's "item" extra on first start, or from the saved state after recreation. Its title
 * becomes the screen title, and its cateId is appended to the product-list request. When the GET
 * succeeds, the response's "list" array is parsed and bound to the grid through a new adapter, so
 * initView has to run before the request for the callback to have a grid.
 */
package com.solvara.diaoyu.activity.mall.product;

import android.content.Intent;
import android.os.Bundle;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.solvara.diaoyu.BaseActivity;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.product.ProductCollectItem;
import com.solvara.diaoyu.collect.product.ProductRecommendCollect;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;
import com.solvara.diaoyu.parse.Parse;
import com.solvara.diaoyu.view.adapter.product.ProductGridAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

public class ProductSubListActivity extends BaseActivity {

    private PullToRefreshGridView gridView;

    private ProductGridAdapter productAdapter;

    private ArrayList<ProductCollectItem> productArrList;

    private ProductRecommendCollect recommendCollect;

    @Override
    protected void initializationView(Bundle savedInstanceState) {
        super.initializationView(savedInstanceState);
        setContentView(R.layout.activity_product_list);

        // A null bundle means a fresh start, so the category comes from the intent; otherwise it
        // is the copy written by onSaveInstanceState under the same "item" key.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            this.recommendCollect = (ProductRecommendCollect) intent.getExtras().get("item");
        } else {
            this.recommendCollect = (ProductRecommendCollect) savedInstanceState.get("item");
        }
        // recommendCollect must be non-null from here on, because both the title and the request
        // URL read from it.
        setTitle(this.recommendCollect.title);
        initView();
        loadProductData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("item", this.recommendCollect);
    }

    private void initView() {
        gridView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_scrollview);

    }

    private void loadProductData() {
        ServerHttp.getInstance().sendGet("https://www.fishing-shop.example/api/mall/productList.html?sub_cate_id=" + this.recommendCollect.cateId,
            new ServerCallback() {
                @Override
                public void success(JSONObject result) {
                    super.success(result);

                    // Each successful response replaces the list and builds a fresh adapter rather
                    // than updating the old one.
                    productArrList = Parse.parseProductList(result, "list");
                    initProductList();
                }
            });
    }

    private void initProductList() {
        productAdapter = new ProductGridAdapter(productArrList, getApplicationContext());
        gridView.setAdapter(productAdapter);
    }
}
