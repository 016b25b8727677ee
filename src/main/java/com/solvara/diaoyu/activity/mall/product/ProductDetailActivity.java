/*
 * Shows one product in three tabbed pages (product, details, reviews), with buttons for customer
 * chat, the cart, adding to the cart and sharing. The product comes from the intent or saved state
 * and is reloaded from the server. That callback builds the three fragments, binds them to the
 * ViewPager and TabLayout, fills the share fields in Defaultcontent and refreshes the cart badge.
 * Two receivers are registered in initializationView and unregistered in onDestroy; both refresh
 * the badge on a product-select or cart-change broadcast. Adding to the cart and sharing return
 * early until the load has finished.
 */
package com.solvara.diaoyu.activity.mall.product;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.readystatesoftware.viewbadger.BadgeView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.solvara.diaoyu.BaseFragmentActivity;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.activity.mall.CartActivity;
import com.solvara.diaoyu.activity.user.ChatActivity;
import com.solvara.diaoyu.broadcast.ChangeReceiver;
import com.solvara.diaoyu.collect.message.ReplyCollectItem;
import com.solvara.diaoyu.collect.product.ProductCollectItem;
import com.solvara.diaoyu.collect.product.ProductDetailCollectItem;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.config.Defaultcontent;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.cusinterface.OnCallBackListener;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;
import com.solvara.diaoyu.parse.Parse;
import com.solvara.diaoyu.util.DensityUtil;
import com.solvara.diaoyu.util.UrlUtil;
import com.solvara.diaoyu.view.adapter.FragmentAdapter;
import com.solvara.diaoyu.view.fragment.mall.product.ProductDetailFragment;
import com.solvara.diaoyu.view.fragment.mall.product.ProductFragment;
import com.solvara.diaoyu.view.fragment.mall.product.ProductReplyFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONObject;

public class ProductDetailActivity extends com.solvara.diaoyu.BaseFragmentActivity {

    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private ArrayList<String> mTitleList;
    private ArrayList<Fragment> listFragment;
    private ProductCollectItem productCollectItem;
    private ProductDetailCollectItem productDetailCollectItem;
    private FragmentAdapter pageAdapter;
    private ProductFragment productFragment;
    private User user;
    private TextView btnCustomer;
    private TextView btnCart;
    private TextView btnCartAdd;
    private TextView btnShare;
    private Handler mHandler;
    /**
     * Badge attached to the cart button that shows the global cart's total count.
     */
    private BadgeView noticeMesIcon;
    private ProductSelectReceiver selectReceiver;
    private ChangeReceiver cartChangeReceiver;

    @Override
    protected void initializationView(Bundle savedInstanceState) {
        super.initializationView(savedInstanceState);
        setContentView(R.layout.activity_product_detail);
        user = Global.curr.getUser(true);

        // A fresh launch reads both the product and the detail object from the intent; after
        // re-creation only the product is restored, so productDetailCollectItem stays null.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            Bundle bundle = intent.getExtras();
            productCollectItem = (ProductCollectItem) bundle.get("product");
            productDetailCollectItem = (ProductDetailCollectItem) bundle.get("product_detail");
        } else {
            productCollectItem = (ProductCollectItem) savedInstanceState.get("product");
        }

        initView();
        addEventListeners();
        // The titles are listed in the same order as the fragments added in initProductData.
        mTitleList = new ArrayList<>();
        mTitleList.add("商品");
        mTitleList.add("详情");
        mTitleList.add("评价");
        listFragment = new ArrayList<>();
        // The request is asynchronous and the pages are built only in its callback, which is why
        // mTitleList and listFragment are created first.
        loadProductData();

        // Posting defers setIndicator until the TabLayout has been laid out; initProductData calls
        // it again once the tabs exist.
        mTabLayout.post(new Runnable() {
            @Override
            public void run() {
                setIndicator (mTabLayout, 10, 10);
            }
        });
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };

        // Any broadcast with this action refreshes the badge; the intent's contents are not read.
        selectReceiver = new ProductSelectReceiver();
        IntentFilter intentFilter = new IntentFilter("com.diaoyu365.com.select.product");
        registerReceiver(selectReceiver, intentFilter);

        // ChangeReceiver runs the given callback, which here refreshes the badge on cart-change
        // broadcasts.
        cartChangeReceiver = new ChangeReceiver(new OnCallBackListener() {
            @Override
            public void callBack() {
                refreshCartNumber();
            }
        });
        registerReceiver(cartChangeReceiver, new IntentFilter("com.diaoyu365.com.cart.change"));
    }

    public void showReplayMore() {
        // Index 2 is the reviews page, the third fragment added in initProductData.
        mViewPager.setCurrentItem(2);
    }


    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        // The product is saved under the "product" key that initializationView reads back; the
        // detail object is not saved.
        outState.putSerializable("product", productCollectItem);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("product", productCollectItem);
    }


    @Override
    protected void onDestroy() {
        // Both receivers are unregistered here to balance the two registerReceiver calls in
        // initializationView.
        unregisterReceiver(selectReceiver);
        unregisterReceiver(cartChangeReceiver);
        super.onDestroy();
    }

    private void initView() {
        mTabLayout = (TabLayout)findViewById(R.id.tabs);
        mViewPager = (ViewPager)findViewById(R.id.view_pager);
        btnCustomer = (TextView) findViewById(R.id.custom);
        btnCart = (TextView) findViewById(R.id.cart);
        btnCartAdd = (TextView) findViewById(R.id.btn_cart_add);
        btnShare = (TextView) findViewById(R.id.header_share);
        noticeMesIcon = new  BadgeView(getApplicationContext(), btnCart);
        noticeMesIcon.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
        noticeMesIcon.setBadgeMargin(DensityUtil.dip2px(getApplicationContext(), 10), 0);
        // The badge is made non-clickable, which leaves click handling to btnCart's listener.
        noticeMesIcon.setClickable(false);
    }

    private void addEventListeners() {
        btnCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chatToCustomer();
            }
        });

        btnCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCart();
            }
        });

        btnCartAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCart();
            }
        });

        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSharedDialog();
            }
        });
    }

    private void chatToCustomer() {
        // When isLogin returns false, nothing happens here.
        if (isLogin()) {
            User user = new User();
            // The chat partner is a locally built User with uid -5 and a fixed nickname, passed to
            // ChatActivity under "friend".
            user.uid = -5;
            user.nickname = "商城客服";
            Bundle bundle = new Bundle();
            bundle.putSerializable("friend", user);
            Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    private void showCart() {
        if (isLogin()) {
            Intent intent = new Intent(getApplicationContext(), CartActivity.class);
            startActivity(intent);
        }
    }

    private void addCart() {
        // productFragment is set only in initProductData, so this button does nothing until the
        // product has loaded.
        if (productFragment == null) {
            return;
        }
        productFragment.showSelectDialog(true);
    }

    private void loadProductData() {
        String reqUrl = "https://www.angler-shop.example/api/mall/product.html?id="+productCollectItem.pid+"&uid="+user.uid;
        ServerHttp.getInstance().sendGet(reqUrl, new ServerCallback() {
            @Override
            public void success(JSONObject result) {
                super.success(result);
                // The response replaces the product from the intent, and the review items under
                // "replay_list" are attached to it before the fragments are built.
                productCollectItem = Parse.parseProductItem(result, "product");
                ArrayList<ReplyCollectItem> replyArrayList = Parse.parseReplyList(result, "replay_list");
                productCollectItem.setReplyArrList(replyArrayList);
                initProductData();
            }
        });
    }

    private void initProductData() {
        // All three fragments share the same productCollectItem; only the first also gets the
        // detail object.
        productFragment = new ProductFragment();
        productFragment.setProduct(productCollectItem);
        productFragment.setProductDetail(productDetailCollectItem);
        listFragment.add(productFragment);

        ProductDetailFragment detailFragment = new ProductDetailFragment();
        detailFragment.setProduct(productCollectItem);
        listFragment.add(detailFragment);

        ProductReplyFragment replyFragment = new ProductReplyFragment();
        replyFragment.setProduct(productCollectItem);
        listFragment.add(replyFragment);

        pageAdapter = new FragmentAdapter(getSupportFragmentManager(), listFragment, mTitleList);
        mViewPager.setAdapter(pageAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
        // Called again here because the tabs exist only after setupWithViewPager.
        setIndicator(mTabLayout, 10, 10);
        // A limit of 3 with three pages keeps every page alive, so switching tabs does not
        // recreate them.
        mViewPager.setOffscreenPageLimit(3);

        // showSharedDialog shares these static fields. They hold this product only after the load
        // finishes, so showSharedDialog does nothing before then.
        Defaultcontent.title = productCollectItem.name;
        Defaultcontent.text = productCollectItem.name;
        Defaultcontent.imageurl = productCollectItem.firstPic;
        Defaultcontent.url = UrlUtil.product(productCollectItem.pid);
        refreshCartNumber();
    }

    private void refreshCartNumber() {
        // The badge text is set and shown only when the cart total is positive. A total of zero
        // hides the badge.
        if (Global.data.cartCollect.getTotalNum() > 0) {
            noticeMesIcon.setText("" + Global.data.cartCollect.getTotalNum());
            noticeMesIcon.show();
        } else {
            noticeMesIcon.hide();
        }
    }

    /**
     * Reads TabLayout's private tab strip field ("slidingTabIndicator" in support library 28) by reflection. This works only while that field
     * name exists in the support library in use. Each tab gets width 0 with weight 1, so all tabs
     * share the width equally, plus the given side margins.
     */
    public void setIndicator(TabLayout tabs, int leftDip, int rightDip) {
        // llTab is the strip that holds one child view per tab.
        Class<?> tabLayout = tabs.getClass();

        Field tabStrip = null;
        try {
            tabStrip = tabLayout.getDeclaredField("slidingTabIndicator");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        tabStrip.setAccessible(true);
        LinearLayout llTab = null;
        try {
            llTab = (LinearLayout) tabStrip.get(tabs);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // Converts dip to pixels using the system display metrics; for example, 10 dip at density
        // 2.0 gives 20 px.
        int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip, Resources.getSystem().getDisplayMetrics());
        int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip, Resources.getSystem().getDisplayMetrics());

        for (int i = 0; i < llTab.getChildCount(); i++) {
            View child = llTab.getChildAt(i);
            child.setPadding(0, 0, 0, 0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }

    public void showSharedDialog(){
        if (productFragment == null) {
            return;
        }
        // The board lists four platforms; picking one starts a second ShareAction for that
        // platform, filled from the Defaultcontent fields.
        new ShareAction(ProductDetailActivity.this).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)

                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform,
                                        SHARE_MEDIA share_media) {

                        // Entries whose mShowWord is "share_report" or "share_favorite" are
                        // matched and do nothing; any other entry shares.
                        if(snsPlatform.mShowWord.equals("share_report")){
                        }
                        else if (snsPlatform.mShowWord.equals("share_favorite")) {
                        } else{
                            Log.i("FishView", "is share log");
                            new ShareAction(ProductDetailActivity.this)


                                    .withTitle(Defaultcontent.title)
                                    .withText(Defaultcontent.text)
                                    .withMedia(new UMImage(ProductDetailActivity.this, Defaultcontent.imageurl))
                                    .withTargetUrl(Defaultcontent.url)
                                    .setCallback(umShareListener)
                                    .setPlatform(share_media)
                                    .share();
                        }
                    }
                })
                .open();
    }

    /**
     * Reports the outcome of a share started from the board with a toast; a WEIXIN_FAVORITE result
     * is worded as a saved favourite.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            if(platform.name().equals("WEIXIN_FAVORITE")){
                Toast.makeText(getApplicationContext(),platform + " 收藏成功啦",Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(getApplicationContext(),"分享成功啦",Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // The platform name is prefixed to the failure toast, and the throwable's message is
            // logged when one is present.
            Toast.makeText(getApplicationContext(),platform + " 分享失败啦",Toast.LENGTH_SHORT).show();
            if(t!=null){
                Log.d("throw","throw:"+t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(getApplicationContext(),"分享取消了",Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Receiver for the product-select action registered in initializationView; it refreshes the
     * badge from the global cart total, not from the intent.
     */
    class ProductSelectReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            refreshCartNumber();
        }
    }
}
