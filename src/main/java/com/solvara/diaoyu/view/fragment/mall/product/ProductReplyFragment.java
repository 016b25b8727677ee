/*
 * Lists a product's replies in a pull-to-refresh list and adds a footer set to the empty state
 * when there are none. setProduct must be called before onCreateView, because initView builds the
 * adapter from the product's reply list.
 */
package com.solvara.diaoyu.view.fragment.mall.product;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solvara.diaoyu.BaseFragment;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.product.ProductCollectItem;
import com.solvara.diaoyu.view.adapter.mall.ProductReplyAdapter;
import com.solvara.diaoyu.view.item.ProductLoadFooter;

public class ProductReplyFragment extends BaseFragment {

    private PullToRefreshListView mPullRefreshListView;
    private ProductReplyAdapter replyListAdapter;
    private ProductLoadFooter loadFootView;
    private View layoutView;

    private ProductCollectItem productCollectItem;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_product_reply,null);
        initView();
        setViewReady();
        return layoutView;
    }

    public void setProduct(ProductCollectItem product){
        productCollectItem = product;
    }

    private void initView(){
        mPullRefreshListView = (PullToRefreshListView)layoutView.findViewById(R.id.pull_refresh_scrollview);
        replyListAdapter = new ProductReplyAdapter(getActivity(),productCollectItem.getReplyList());
        mPullRefreshListView.setAdapter(replyListAdapter);
    }

    @Override
    protected void lazyLoadData() {
        super.lazyLoadData();
        setLoadAlready();

        // An empty reply list gets a footer set to the empty state, and no footer is added when
        // replies are present.
        if (productCollectItem.getReplyList().size() <= 0) {
            loadFootView = new ProductLoadFooter(getActivity());
            mPullRefreshListView.getRefreshableView().addFooterView(loadFootView);
            loadFootView.setDataEmpty();
        }
    }
}
