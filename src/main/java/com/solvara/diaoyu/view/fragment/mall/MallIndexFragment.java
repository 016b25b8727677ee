/*
 * Mall home screen. lazyLoadData fetches one response holding both the ad list and the recommended
 * products, then rebuilds the recommended rows and the banner from it. onResumeShow rebuilds both
 * again from the cached lists, but only after a load has succeeded. Icon clicks open other
 * screens. Three of them open ProductListActivity with a title and a one-flag filter map as
 * extras.
 */
package com.solvara.diaoyu.view.fragment.mall;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solvara.diaoyu.BaseFragment;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.activity.duobao.DuobaoActivity;
import com.solvara.diaoyu.activity.mall.product.ProductListActivity;
import com.solvara.diaoyu.activity.mall.sale.BuylimitActivity;
import com.solvara.diaoyu.activity.mall.sale.CouponActivity;
import com.solvara.diaoyu.collect.ad.AdCollectItem;
import com.solvara.diaoyu.collect.product.ProductRecommendCollect;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;
import com.solvara.diaoyu.parse.Parse;
import com.solvara.diaoyu.util.DensityUtil;
import com.solvara.diaoyu.view.item.index.HomeBanner;
import com.solvara.diaoyu.view.item.mall.RecommendProductItemView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class MallIndexFragment extends BaseFragment {
    private View layoutView=null;

    private LinearLayout bannerView;
    private LinearLayout activityCointainer;
    private HomeBanner banner;

    /**
     * Both lists are filled only in the lazyLoadData success callback, and they stay null until it
     * runs.
     */
    private ArrayList<AdCollectItem> arrList;
    private ArrayList<ProductRecommendCollect> recCollectList;

    private LinearLayout recommendContainer;

    private View iconCoupon;
    private View iconBuylimit;
    private View iconDuobao;
    private View iconHot;
    private View iconNew;
    private View iconRecommend;
    private View iconMoreActivity;
    private User user;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutView = inflater.inflate(R.layout.fragment_mall_index, container, false);
        setViewReady();
        // Must come before initView, which reads user.agentId.
        user = Global.curr.getUser(true);
        initView();
        addEventListeners();
        return layoutView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void initView() {
       bannerView = (LinearLayout)layoutView.findViewById(R.id.video_banner);
        activityCointainer = (LinearLayout)layoutView.findViewById(R.id.mall_activity_container);
       recommendContainer = (LinearLayout) layoutView.findViewById(R.id.recommend_container);
       iconCoupon = layoutView.findViewById(R.id.mall_icon_coupon);
       iconBuylimit = layoutView.findViewById(R.id.mall_icon_buy);
       iconDuobao = layoutView.findViewById(R.id.mall_icon_duobao);
       iconHot = layoutView.findViewById(R.id.icon_product_hot);
       iconNew = layoutView.findViewById(R.id.icon_product_new);
       iconRecommend = layoutView.findViewById(R.id.icon_product_recommend);
       iconMoreActivity =layoutView.findViewById(R.id.mall_icon_activity);

       // For a user with a non-zero agentId the whole activity container is hidden; its icons
       // still get listeners.
       if (user.agentId!=0) {
           activityCointainer.setVisibility(View.GONE);
       }

    }

    @Override
    protected void  lazyLoadData() {
        // Marked as loaded before the request is sent. No error callback is given, so a failed
        // request leaves both lists null and onResumeShow keeps skipping its rebuild.
        setLoadAlready();
        ServerHttp.getInstance().sendGet("https://www.app.example/api/mall/index.html", new ServerCallback() {
            @Override
            public void success(JSONObject result) {
                super.success(result);
                arrList = Parse.parseAd(result,"ad_list");
                //推荐产品列表
                recCollectList = Parse.parseProductRecommend(result,"list");

                // Both methods clear their containers before adding, so running them again
                // replaces content rather than stacking it.
                initRecommendProductList();
                initBannerList();
            }
        });


    }

    @Override
    protected void onResumeShow() {
        super.onResumeShow();
        // Posted to the Handler of the calling thread, so the rebuild runs after the current
        // message instead of inside the resume call.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // recCollectList and arrList are assigned together in the same callback, so
                // checking one of them is enough to know a load has finished.
                if (recCollectList == null) {
                    return;
                }
                initRecommendProductList();
                initBannerList();
            }
        });
    }


    /**
     * 初始化推荐产品列表
     */
    private void initRecommendProductList() {
        // Clearing first keeps repeat calls from onResumeShow from duplicating rows; one item view
        // is added per recommended collection, in list order.
        recommendContainer.removeAllViews();
        for (int i=0;i<recCollectList.size();i++) {
            RecommendProductItemView recommendItemView = new RecommendProductItemView(activity);
            recommendItemView.setData(recCollectList.get(i));
            recommendContainer.addView(recommendItemView);
        }
    }

    private void initBannerList() {
        // A new banner is built on each call. Its height of 150 dp is converted to pixels for the
        // current screen density, and the old banner is removed before the new one is added.
        banner = new HomeBanner(getActivity());
        banner.setBannerHeight(DensityUtil.dip2px(getActivity(),150));
        bannerView.removeAllViews();
        bannerView.addView(banner);
        banner.setData(getActivity(),arrList);
    }



    /**
     * 事件绑定
     */
    private void addEventListeners() {
        //优惠券
        iconCoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCouponCenterActivity();
            };
        });

        //新品抢鲜
        iconBuylimit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBuylimitActivity();
            }
        });

        //夺宝专家
        iconDuobao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDuobaoActivity();
            }
        });

        //产品直达
        iconHot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHotProduct();
            }
        });

        //新品
        iconNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNewProduct();
            }
        });

        //推荐
        iconRecommend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRecommendProduct();
            }
        });

        //更多活动
        iconMoreActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNewProduct();
            }
        });

    }

    /**
     * 显示优惠券列表
     */
    private void showCouponCenterActivity() {
        Intent intent = new Intent(activity,CouponActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 显示新品抢鲜
     */
    private void showBuylimitActivity() {
        Intent intent = new Intent(activity,BuylimitActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 显示夺宝活动
     */
    private void showDuobaoActivity() {
        Intent intent = new Intent(activity,DuobaoActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 显示热门产品
     */
    private void showHotProduct() {
        // The three product-list launchers differ only in the flag key and the title; the map goes
        // in as a Serializable under "para", and the title under "title".
        HashMap<String,String> para = new HashMap<>();
        para.put("is_host","1");
        Bundle bundle = new Bundle();
        bundle.putString("title","热门产品");
        bundle.putSerializable("para",para);
        Intent intent = new Intent(activity, ProductListActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * 显示新品
     */
    private void showNewProduct() {
        HashMap<String,String> para = new HashMap<>();
        para.put("is_new","1");
        Bundle bundle = new Bundle();
        bundle.putString("title","新品推荐");
        bundle.putSerializable("para",para);
        Intent intent = new Intent(activity, ProductListActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * 显示推荐产品
     */
    private void showRecommendProduct() {
        HashMap<String,String> para = new HashMap<>();
        para.put("is_recommend","1");
        Bundle bundle = new Bundle();
        bundle.putString("title","发现好货");
        bundle.putSerializable("para",para);
        Intent intent = new Intent(activity, ProductListActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }
}
