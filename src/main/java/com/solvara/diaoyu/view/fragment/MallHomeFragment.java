/*
 * Builds the mall home screen: a tab strip over a pager whose first page is the mall index,
 * followed by one page for each category fetched from the server. A category popup shows the same
 * categories in a grid, and its adapter reports a choice back through mHandler, which moves the
 * pager to the matching page. A badge on the header shows the cart quantity from the global cart
 * collection. The badge is refreshed after the cart loads and on each cart-change broadcast. Both
 * loads start from onFirstLoadData.
 */
package com.solvara.diaoyu.view.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.readystatesoftware.viewbadger.BadgeView;
import com.solvara.diaoyu.BaseFragment;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.activity.mall.CartActivity;
import com.solvara.diaoyu.activity.mall.product.ProductSearchActivity;
import com.solvara.diaoyu.broadcast.ChangeReceiver;
import com.solvara.diaoyu.collect.order.CartCollectItem;
import com.solvara.diaoyu.collect.product.ProductCateCollectItem;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.cusinterface.OnCallBackListener;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;
import com.solvara.diaoyu.parse.Parse;
import com.solvara.diaoyu.util.DensityUtil;
import com.solvara.diaoyu.view.adapter.FragmentAdapter;
import com.solvara.diaoyu.view.adapter.product.ProductCateAdapter;
import com.solvara.diaoyu.view.fragment.mall.MallIndexFragment;
import com.solvara.diaoyu.view.fragment.mall.ProductCategoryFragment;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 文件名称：MallHomeFragment
 * 简要描述：商城首页
 */
public class MallHomeFragment extends BaseFragment {

    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private ArrayList<Fragment> listFragment;
    private ArrayList<ProductCateCollectItem> proCateList;
    private FragmentAdapter pageAdapter;
    private ImageView btnCart, btnCategory, btnClose;
    private ProductCateAdapter productCateAdapter;
    private GridView gdProductCategory;
    private PopupWindow popupWindow;
    private Handler mHandler;
    private EditText etSearch;
    private User user;
    private BadgeView noticeMesIcon;
    private View headerView, layoutView;
    private ChangeReceiver cartChangeReceiver;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        layoutView = inflater.inflate(R.layout.activity_mall, null);

        setViewReady();
        initView();

        addEventListeners();
        user = Global.curr.getUser(true);

        // The handler must exist before initViewData passes it to ProductCateAdapter, and it sends
        // each message on to handlerSelectCate.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                handlerSelectCate(msg);
            }
        };

        // Without focus the search field never opens the keyboard, so a tap goes straight to the
        // click listener that opens the search screen.
        etSearch.setFocusable(false);
        cartChangeReceiver = new ChangeReceiver(new OnCallBackListener() {
            @Override
            public void callBack() {
                refreshCartNum();
            }
        });
        IntentFilter intentFilter = new IntentFilter("com.diaoyu365.com.cart.change");
        // Each view creation registers this receiver once, and onDestroyView unregisters it, so
        // the two calls stay paired.
        activity.registerReceiver(cartChangeReceiver, intentFilter);

        return layoutView;
    }



    @Override
    public void onDestroyView() {
        activity.unregisterReceiver(cartChangeReceiver);
        super.onDestroyView();
    }

    private void initView() {

        mTabLayout = (TabLayout) layoutView.findViewById(R.id.tabs);
        mViewPager = (ViewPager) layoutView.findViewById(R.id.view_pager);
        btnCart = (ImageView) layoutView.findViewById(R.id.cart);
        btnCategory = (ImageView) layoutView.findViewById(R.id.btn_category);
        headerView = (View) layoutView.findViewById(R.id.header);
        etSearch = (EditText) layoutView.findViewById(R.id.search_text);


        // The badge is anchored to the header view and is not clickable, so taps pass through to
        // the header.
        noticeMesIcon = new BadgeView(getContext(), headerView);
        noticeMesIcon.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
        // The horizontal margin is 10 dp converted to pixels, while the vertical margin is passed
        // as 10 raw pixels.
        noticeMesIcon.setBadgeMargin(DensityUtil.dip2px(getContext(), 10), 10);
        noticeMesIcon.setClickable(false);
    }

    private void addEventListeners() {
        btnCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCateDialog();
            }
        });

        etSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProductSearch();
            }
        });
    }

    private void showCateDialog() {
        View selectView = LayoutInflater.from(getContext()).inflate(R.layout.include_mall_category, null);
        // A new focusable popup is built on each open, so popupWindow always refers to the most
        // recently shown one.
        popupWindow = new PopupWindow(selectView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT, true);
        btnClose = (ImageView) selectView.findViewById(R.id.btn_close);
        gdProductCategory = (GridView) selectView.findViewById(R.id.gridview);
        gdProductCategory.setAdapter(productCateAdapter);
        // Dims the activity window while the popup is open, and the dismiss listener restores full
        // opacity however the popup closes.
        backgroundAlpha(0.7f);  //透明度
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // A background drawable set together with outside-touchable lets a touch outside the popup
        // dismiss it.
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.abc_cab_background_internal_bg));
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // Drops the popup below the cart button, 10 pixels lower.
        popupWindow.showAsDropDown(btnCart, 0, 10);
    }



    private void handlerSelectCate(Message msg) {
        // For example, with category ids 5 and 9, choosing 9 matches at index 1 and shows page 2.
        // An id that matches nothing leaves the page and the popup unchanged.
        if (msg.what == 2000) {
            ProductCateCollectItem selectCate = (ProductCateCollectItem) msg.obj;

            for (int i = 0; i < proCateList.size(); i++) {
                if (proCateList.get(i).cateId == selectCate.cateId) {
                    // page 0 is the mall index, categories start at 1
                    mViewPager.setCurrentItem(i + 1);
                    popupWindow.dismiss();
                    break;
                }
            }
        }
    }

    private void showProductSearch() {
        Intent intent = new Intent(activity, ProductSearchActivity.class);
        startActivity(intent);
    }

    private void loadCateData() {
        ServerHttp.getInstance().sendGet("https://www.fishing-app.example/api/mall/category.html", new ServerCallback() {

            @Override
            public void success(JSONObject result) {
                super.success(result);
                // Replaces the category list, and initViewData then rebuilds the tabs, the pages
                // and the popup adapter from it.
                proCateList = Parse.parseProductCateList(result, "list");
                initViewData();
            }
        });
    }

    private void loadCartData() {
        ServerHttp.getInstance().sendGet("https://www.fishing-app.example/api/mall/cart.html" + "?uid=" + user.uid, new ServerCallback() {
            @Override
            public void success(JSONObject result) {
                super.success(result);
                ArrayList<CartCollectItem> cartItemList = Parse.parseCartList(result, "list");
                // The global cart is always replaced, but the badge is updated only for a
                // non-empty list, so an empty reply leaves the badge as it was.
                Global.data.cartCollect.setCart(cartItemList);
                if (cartItemList.size() > 0) {
                    refreshCartNum();
                }
            }
        });
    }

    private void refreshCartNum() {
        // Shows the badge with the total from the global cart collection, which both the cart load
        // and the change broadcast update.
        int num = Global.data.cartCollect.getTotalNum();
        noticeMesIcon.setText(num + "");
        noticeMesIcon.show();
    }


    private void initViewData() {
        ArrayList<String> mTitleList = new ArrayList<>();
        // Titles and pages are built in the same order, so tab i shows fragment i: the index
        // first, then the categories in list order.
        mTitleList.add("首页");
        for (int i = 0; i < proCateList.size(); i++) {
            mTitleList.add(proCateList.get(i).name);
        }

        listFragment = new ArrayList<>();
        listFragment.add(new MallIndexFragment());

        for (int i = 0; i < proCateList.size(); i++) {
            ProductCategoryFragment tmpCateFragment = new ProductCategoryFragment();
            tmpCateFragment.setData(proCateList.get(i));
            listFragment.add(tmpCateFragment);
        }

        // Child fragments are managed by this fragment's own manager, so the pages live inside
        // this fragment.
        pageAdapter = new FragmentAdapter(getChildFragmentManager(), listFragment, mTitleList);
        mViewPager.setAdapter(pageAdapter);

        //为TabLayout设置ViewPager
        mTabLayout.setupWithViewPager(mViewPager);
        // Keeps one page on each side of the current page alive, so swiping to a neighbour does
        // not recreate it.
        mViewPager.setOffscreenPageLimit(1);
        btnCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, CartActivity.class);
                startActivity(intent);
            }
        });

        // The popup grid gets its adapter only here, once the category list has loaded.
        productCateAdapter = new ProductCateAdapter(proCateList, activity, mHandler);
    }


    /**
     * Sets the alpha of the whole activity window, and not only this fragment's views.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        activity.getWindow().setAttributes(lp);
    }

    @Override
    protected void onFirstLoadData() {
        super.onFirstLoadData();
        // The two requests are independent, and either one can finish first.
        loadCateData();
        loadCartData();
    }
}
