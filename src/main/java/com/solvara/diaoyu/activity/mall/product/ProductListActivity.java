/*
 * Shows a paged grid of mall products for a query map and a title. Both come from the launching
 * intent, or from saved state when the screen is recreated. The map is turned into a URL query
 * string and the first page is fetched; its parsed list becomes productList and backs a new
 * ProductGridAdapter. Pull-to-refresh fetches the query again and, after a one-second delay,
 * replaces the list contents and resets currPage to 1. Reaching the last visible item requests
 * page currPage + 1 and appends it. Both of these later paths change productList and
 * productAdapter, which are set only once the first load succeeds.
 */
package com.solvara.diaoyu.activity.mall.product;

import android.os.Bundle;
import android.os.Handler;
import android.widget.GridView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.solvara.diaoyu.BaseActivity;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.product.ProductCollectItem;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;
import com.solvara.diaoyu.parse.Parse;
import com.solvara.diaoyu.view.adapter.product.ProductGridAdapter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class ProductListActivity extends BaseActivity {
    private String title = "默认分类";
    /**
     * Query parameters sent with every product request; they are written into the saved state so a
     * recreated screen repeats the same query.
     */
    private HashMap<String, String> htParams;
    /**
     * Number of the last page merged into the grid; a refresh sets it back to 1 and each non-empty
     * appended page adds one.
     */
    private int currPage = 1;
    private ProductGridAdapter productAdapter;
    private ArrayList<ProductCollectItem> productList;
    private PullToRefreshGridView mPullToRefreshListView;
    private boolean isRefreshDoing = false;

    @Override
    protected void initializationView(Bundle savedInstanceState) {
        super.initializationView(savedInstanceState);
        setContentView(R.layout.activity_product_list);
        // A null bundle means a fresh launch, so the values come from the intent extras; otherwise
        // the values stored by onSaveInstanceState are used.
        if (savedInstanceState == null) {
            Bundle bundle = getIntent().getExtras();
            htParams = (HashMap<String, String>) bundle.getSerializable("para");
            title = bundle.getString("title");
        } else {
            htParams = (HashMap<String, String>) savedInstanceState.getSerializable("para");
            title = savedInstanceState.getString("title");
        }
        setTitle(title);
        initView();
        addEventListeners();
        loadProductData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("para", htParams);
        outState.putString("title", title);
    }

    private void initView() {
        mPullToRefreshListView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_scrollview);
    }

    private void addEventListeners() {
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                // No pagenum is sent here, so the request fetches the same first page as the
                // initial load.
                ServerHttp.getInstance().sendGet("https://api.example/api/mall/productList.html?" + getPararas(), new ServerCallback() {
                    @Override
                    public void success(JSONObject result) {
                        super.success(result);
                        final ArrayList<ProductCollectItem> tmpProductList = Parse.parseProductList(result, "list");

                        // The parsed list is applied through a Handler on the looper of the thread
                        // running success, 1000 ms later, and only then is the refresh indicator
                        // hidden.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshProductList(tmpProductList);
                                mPullToRefreshListView.onRefreshComplete();
                            }
                        }, 1000);
                    }

                    @Override
                    public void error(VolleyError volleyError) {
                        // Hiding the indicator on failure keeps the grid from staying in the
                        // refreshing state.
                        mPullToRefreshListView.onRefreshComplete();
                    }
                });
            }
        });
        mPullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // The target page is captured before the request so the reply can be checked
                // against the page counter as it stands when the reply arrives.
                final int page = currPage + 1;
                ServerHttp.getInstance().sendGet("https://api.example/api/mall/productList.html?" + getPararas() + "&pagenum=" + page, new ServerCallback() {
                    @Override
                    public void success(JSONObject result) {
                        super.success(result);
                        // Drops replies that no longer match the next page. With currPage at 2,
                        // two quick triggers both ask for page 3; the first reply appends and
                        // makes currPage 3, so the second sees 3 != 4 and is ignored. A refresh
                        // that resets currPage to 1 also discards a late page-3 reply.
                        if (page == currPage + 1) {
                            appendProductList(Parse.parseProductList(result, "list"));
                        }
                    }
                });
            }
        });
    }

    private void loadProductData() {
        ServerHttp.getInstance().sendGet("https://api.example/api/mall/productList.html?" + getPararas(), new ServerCallback() {
            @Override
            public void success(JSONObject result) {
                super.success(result);
                // The parsed list is kept as the shared list that later refresh and append calls
                // change.
                productList = Parse.parseProductList(result, "list");
                initData();
            }
        });
    }

    /**
     * Joins the parameters as key=value pairs separated by "&". For example, {name=鱼竿, cate=2}
     * gives "name=鱼竿&cate=2" with each value URL-encoded as UTF-8, in HashMap iteration order
     * rather than insertion order. An empty map
     * yields an empty string.
     */
    private String getPararas() {
        String strParams = "";
        Iterator iterator = htParams.keySet().iterator();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            if (strParams.length() == 0) {
                strParams = key + "=" + encodeParam(htParams.get(key));
            } else {
                strParams += "&" + key + "=" + encodeParam(htParams.get(key));
            }
        }
        return strParams;
    }

    private static String encodeParam(String value) {
        // String.valueOf turns a null map value into the text "null" before encoding.
        String text = String.valueOf(value);
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // If UTF-8 is reported unsupported, the raw text is sent unencoded instead.
            return text;
        }
    }

    private void initData() {
        // The adapter is built from productList; later changes go through that same list followed
        // by notifyDataSetChanged.
        productAdapter = new ProductGridAdapter(productList, getApplicationContext());
        mPullToRefreshListView.setAdapter(productAdapter);
    }

    private void refreshProductList(ArrayList<ProductCollectItem> products) {
        // An empty reply keeps the current items and the page counter as they are.
        if (products.size() > 0) {
            productList.clear();
            productList.addAll(products);
            productAdapter.notifyDataSetChanged();
            currPage = 1;
        }
    }

    private void appendProductList(ArrayList<ProductCollectItem> products) {
        // An empty page leaves currPage unchanged, so the next last-item event asks for the same
        // page again.
        if (products.size() > 0) {
            productList.addAll(products);
            productAdapter.notifyDataSetChanged();
            currPage++;
        }
    }
}
