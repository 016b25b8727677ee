/*
 * Product grid for one category, set through setData or restored from the saved state under
 * "cate". lazyLoadData fetches the first list and binds a new adapter over productArrList. A pull
 * asks for page 1 and, after a one-second delay, replaces the rows. Reaching the last item asks
 * for the page after currPage and appends what comes back. The category must be set before loading
 * or any listener fires, because every request reads its cateId.
 */
package com.solvara.diaoyu.view.fragment.mall;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.solvara.diaoyu.BaseFragment;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.product.ProductCateCollectItem;
import com.solvara.diaoyu.collect.product.ProductCollectItem;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;
import com.solvara.diaoyu.parse.Parse;
import com.solvara.diaoyu.view.adapter.product.ProductGridAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

public class ProductCategoryFragment extends BaseFragment {
    private View layoutView;

    private PullToRefreshGridView mPullToRefreshListView;
    private ProductCateCollectItem productCateCollectItem;
    /**
     * Last page shown: refresh sets it to 1, and each non-empty appended page adds 1.
     */
    private int currPage = 1;
    private ArrayList<ProductCollectItem> productArrList;
    private ProductGridAdapter productAdapter;
    private boolean isRefreshDoing = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_product_list, null);

        // Restores the category saved in onSaveInstanceState under the same "cate" key, so loads
        // still work after recreation.
        if (savedInstanceState!=null) {
            productCateCollectItem = (ProductCateCollectItem) savedInstanceState.get("cate");
        }

        initView();
        setViewReady();
        addEventListeners();
        return layoutView;
    }

    private void initView() {
        mPullToRefreshListView = (PullToRefreshGridView)layoutView.findViewById(R.id.pull_refresh_scrollview);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("cate",productCateCollectItem);
    }

    public void setData(ProductCateCollectItem cateCollectItem) {
       productCateCollectItem = cateCollectItem;
    }

    @Override
    protected void lazyLoadData() {
        setLoadAlready();
        // The first load sends no pagenum, and the response's "list" becomes productArrList.
        ServerHttp.getInstance().sendGet("https://www.app.example/api/mall/productList.html?cate_id="+ productCateCollectItem.cateId, new ServerCallback() {
            @Override
            public void success(JSONObject result) {
                super.success(result);
                productArrList = Parse.parseProductList(result,"list");
                initProductList();
            }
        });
    }

    @Override
    protected void onResumeShow() {
        super.onResumeShow();
        // Rebinds only once the first load has succeeded; until then there is no list to show.
        if (productArrList != null) {
            initProductList();
        }
    }

    private void initProductList() {
        productAdapter = new ProductGridAdapter(productArrList,getActivity());
        mPullToRefreshListView.setAdapter(productAdapter);
    }


    private void addEventListeners() {
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                // Always page 1 for the current category; this path has no in-flight guard.
                ServerHttp.getInstance().sendGet("https://www.app.example/api/mall/productList.html?cate_id="+ productCateCollectItem.cateId+"&pagenum=1", new ServerCallback() {
                    @Override
                    public void success(JSONObject result) {
                        super.success(result);
                        final ArrayList<ProductCollectItem> tmpProductList = Parse.parseProductList(result,"list");
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The indicator is closed before the rows are applied, and it is
                                // closed even when the result is empty.
                                mPullToRefreshListView.onRefreshComplete();
                                refreshProductList(tmpProductList);
                            }
                        },1000);
                    }

                    @Override
                    public void error(VolleyError volleyError) {
                        mPullToRefreshListView.onRefreshComplete();
                    }
                });
            }
        });

        mPullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // isRefreshDoing guards paging only. It is cleared after the page has been
                // appended, or when the request fails.
                if (!isRefreshDoing) {
                    isRefreshDoing = true;
                    // Next page number: with currPage at 2 this asks for page 3, and currPage
                    // becomes 3 only if that page has items.
                    ServerHttp.getInstance().sendGet("https://www.app.example/api/mall/productList.html?cate_id="+ productCateCollectItem.cateId+"&pagenum="+(currPage+1), new ServerCallback() {
                        @Override
                        public void success(JSONObject result) {
                            super.success(result);
                            ArrayList<ProductCollectItem> arrList = Parse.parseProductList(result,"list");
                            appendBottomProduct(arrList);

                            isRefreshDoing = false;
                        }

                        @Override
                        public void error(VolleyError volleyError) {
                            isRefreshDoing = false;
                        }
                    });
                }
            }
        });
    }

    /**
     * A non-empty result replaces productArrList's rows, which the adapter shows, and resets currPage to 1. An empty result keeps
     * the current list and page.
     */
    private void refreshProductList(ArrayList<ProductCollectItem> tmpProductList) {
        if (tmpProductList.size()>0) {
            // If the first load never succeeded, an empty list is created and bound to a new
            // adapter here, so the notify below has an adapter to reach.
            if (productArrList == null) {
                productArrList = new ArrayList<ProductCollectItem>();
                initProductList();
            }
            productArrList.clear();
            productArrList.addAll(tmpProductList);
            productAdapter.notifyDataSetChanged();
            currPage = 1;
        }
    }

    /**
     * An empty page leaves currPage as it is, so the next scroll to the end asks for the same page
     * again.
     */
    private void appendBottomProduct(ArrayList<ProductCollectItem> tmpProductList) {
        if (tmpProductList.size()>0) {
            productArrList.addAll(tmpProductList);
            productAdapter.notifyDataSetChanged();
            currPage++;
        }
    }
}
