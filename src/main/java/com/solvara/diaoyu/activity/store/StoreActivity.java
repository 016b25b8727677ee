/*
 * Shows a paged list of stores near the user, fetched from a remote API with a query built from
 * three filter fields: distance radius, sort key and verification filter. The first load creates
 * the adapter. Pull-down refresh and filter changes replace the list with page 1 through
 * refreshForumList, and reaching the end of the list appends the next page through
 * addFrorumToBottom. Three header buttons open popups that set length, orderBy or strVerify and
 * then call reloadDiaoDianData. That call bumps listVersion, so a next-page response already in
 * flight is discarded rather than appended to the new list. While a popup is open the window is
 * dimmed; dismissal restores the dimming and the button styling.
 */
package com.solvara.diaoyu.activity.store;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solvara.diaoyu.BaseActivity;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.activity.user.SearchActivity;
import com.solvara.diaoyu.collect.StoreCollect;
import com.solvara.diaoyu.collect.item.StoreCollectItem;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;
import com.solvara.diaoyu.parse.Parse;
import com.solvara.diaoyu.view.adapter.StoreListAdapter;
import com.solvara.diaoyu.view.item.LoadFooter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class StoreActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The three filter header buttons. The selected one gets the select colour and an up arrow;
     * the others get the normal colour and a down arrow.
     */
    private TextView btnNearyby;
    private TextView btnNearyBest;
    private TextView btnNearyList;
    /**
     * Both arrows are given bounds before each use, because setCompoundDrawables draws a drawable
     * only within its bounds.
     */
    private Drawable grayDownArrow;
    private Drawable blueUpArrow;
    /**
     * Holds the most recently opened filter popup; each option listener dismisses it through this
     * field.
     */
    private PopupWindow popupWindow;
    private LoadFooter loadFootView;
    /**
     * Number of the last page shown. The next-page request asks for currPage + 1, and every page-1
     * replacement in refreshForumList sets it back to 1.
     */
    private int currPage = 1;
    private View btnBack;
    private StoreListAdapter storeListAdapter;
    private PullToRefreshListView mPullRefreshListView;
    /**
     * Search radius sent as the length parameter. The default of 200 matches one of the six popup
     * options, each labelled in kilometres.
     */
    private int length = 200;
    /**
     * Sort parameter. The popups set it to "length", "price", "addtime" or "hot".
     */
    private String orderBy = "length";
    /**
     * Text of the selected verification option. getQueryStr maps two labels to "1" and "0"; any
     * other value, including empty, sends an empty isrenzhen.
     */
    private String strVerify = "";
    private List<String> list = new ArrayList<String>();
    private ArrayAdapter<String> adapter;
    /**
     * True from sending a next-page request until its delayed append runs or the request fails.
     */
    private boolean isRefreshDoing = false;
    /**
     * Incremented on each filter reload. Next-page callbacks compare it with the value they
     * captured and append only when the two match.
     */
    private int listVersion = 0;

    private ImageView btnAdd;
    /**
     * Its uid goes into every query, so it is fetched before any request is built.
     */
    private User user;

    @Override
    protected void initializationView(Bundle savedInstanceState) {
        super.initializationView(savedInstanceState);
        setContentView(R.layout.activity_store_list);
        this.user = Global.curr.getUser(true);
        setTitle("渔具店");

        initView();
        resetTextColor();
        addEventListeners();
        loadStoreData(true);
    }

    private void initView() {
        btnNearyby = (TextView) findViewById(R.id.search_nearyby);
        btnNearyBest = (TextView) findViewById(R.id.search_nearyby_best);
        btnNearyList = (TextView) findViewById(R.id.search_nearyby_list);
        btnBack = findViewById(R.id.btn_back);
        btnAdd = (ImageView) findViewById(R.id.btn_add);

        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_scrollview);
        // The footer is added to the inner ListView before any adapter is set. It shows the
        // loading or end state while pages are appended.
        loadFootView = new LoadFooter(getApplicationContext());
        loadFootView.clearTopMargin();
        mPullRefreshListView.getRefreshableView().addFooterView(loadFootView);
        //mPullRefreshListView的下拉刷新
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down refresh always asks for page 1 with the current filters. Volley
                // delivers the response on the main thread, so the Handler posts the list
                // replacement back to it one second later.
                ServerHttp.getInstance().sendGet("https://www.angler-shop.example/api/store.html" + getQueryStr() + "&pagenum=1", new ServerCallback() {
                    @Override
                    public void success(JSONObject result) {
                        super.success(result);
                        final StoreCollect storeCollect = Parse.parseStore(result);
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshForumList(storeCollect);
                                // Completing the refresh after the replacement keeps the spinner
                                // visible until the new data is shown. On error it completes at
                                // once.
                                mPullRefreshListView.onRefreshComplete();
                            }
                        }, 1000);
                    }

                    @Override
                    public void error(VolleyError volleyError) {
                        mPullRefreshListView.onRefreshComplete();
                    }
                });
            }
        });

        //mPullRefreshListView的上拉加载
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // isRefreshDoing is cleared after the delayed append runs (or a failed request), so repeated
                // end-of-list events while a page is loading send no second request.
                if (isRefreshDoing == false) {
                    isRefreshDoing = true;
                    loadFootView.setLoadingMore();
                    // Captures the list version at request time. If a filter change happens before
                    // the response is applied, the page is dropped.
                    final int version = listVersion;
                    // Requests the page after the last one shown. For example, after page 1 and
                    // one append, currPage is 2 and this asks for pagenum=3.
                    ServerHttp.getInstance().sendGet("https://www.angler-shop.example/api/store.html" + getQueryStr() + "&pagenum=" + (currPage + 1), new ServerCallback() {
                        @Override
                        public void success(JSONObject result) {
                            super.success(result);
                            final StoreCollect storeCollect = Parse.parseStore(result);

                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // A mismatch means reloadDiaoDianData ran meanwhile. Appending
                                    // would then mix pages from the old filter into the new list.
                                    if (version == listVersion) {
                                        addFrorumToBottom(storeCollect);
                                    }
                                    // The flag is cleared whether or not the page was used, so a
                                    // discarded page does not block later end-of-list loads.
                                    isRefreshDoing = false;
                                }
                            }, 1000);
                        }

                        @Override
                        public void error(VolleyError volleyError) {
                            // Clearing the flag on failure lets the next end-of-list event send
                            // the request again.
                            isRefreshDoing = false;
                        }
                    });
                }
            }
        });

        grayDownArrow = getResources().getDrawable(R.drawable.icon_down);
        blueUpArrow = getResources().getDrawable(R.drawable.icon_arrow_up);
    }

    /**
     * The version is bumped before the new request is sent, so any next-page response still
     * pending is already stale when it arrives.
     */
    private void reloadDiaoDianData() {
        listVersion++;
        loadStoreData(false);
    }

    /**
     * Only success is handled here. If the initial load does not succeed, storeListAdapter stays
     * null until refreshForumList creates it on a later success.
     */
    private void loadStoreData(final boolean isInit) {
        ServerHttp.getInstance().sendGet("https://www.angler-shop.example/api/store.html" + getQueryStr() + "&pagenum=1", new ServerCallback() {
            @Override
            public void success(JSONObject result) {
                super.success(result);
                StoreCollect storeCollect = Parse.parseStore(result);

                // The adapter is created on the first load, or by refreshForumList if that load has
                // not succeeded yet. Later reloads reuse it through
                // refreshForumList, so its StoreCollect list is the one list that showStore and
                // refreshForumList change.
                if (isInit) {
                    storeListAdapter = new StoreListAdapter(getApplicationContext(), storeCollect);
                    mPullRefreshListView.setAdapter(storeListAdapter);
                } else {
                    refreshForumList(storeCollect);
                }
            }
        });
    }

    /**
     * Builds the query string beginning with "?"; each caller appends its own &pagenum. The
     * position is read from Global.data on every call, so each request uses the latest
     * coordinates.
     */
    private String getQueryStr() {
        String strRenzheng = "";
        if (strVerify.equals("认证")) {
            strRenzheng = "1";
        } else if (strVerify.equals("未认证")) {
            strRenzheng = "0";
        }
        // With the defaults and no verification choice, this gives
        // "...&length=200&sort=length&isrenzhen=" with an empty last value.
        String str = "?uid=" + user.uid + "&longt=" + Global.data.position.lont + "&lat=" + Global.data.position.lat + "&length=" + length + "&sort=" + orderBy + "&isrenzhen=" + strRenzheng;
        return str;
    }

    /**
     * Replaces the whole list with page 1 and resets currPage to 1. An empty result still clears
     * the list and notifies the adapter, so stale stores never remain after a filter change.
     * Creates storeListAdapter if the initial load has not succeeded yet.
     */
    private void refreshForumList(StoreCollect storeCollect) {
        // Covers a refresh or filter reload that succeeds before any initial load has: the adapter
        // is built directly on the received collection.
        if (storeListAdapter == null) {
            storeListAdapter = new StoreListAdapter(getApplicationContext(), storeCollect);
            mPullRefreshListView.setAdapter(storeListAdapter);
            currPage = 1;
            return;
        }
        // Both branches clear the adapter's own list in place rather than replacing the
        // collection. The non-empty branch notifies through showStore.
        if (storeCollect.getList().size() > 0) {
            storeListAdapter.getStoreCollect().getList().clear();
            showStore(storeCollect);
            currPage = 1;
        } else {
            storeListAdapter.getStoreCollect().getList().clear();
            storeListAdapter.notifyDataSetChanged();
            currPage = 1;
        }
    }

    /**
     * An empty page marks the footer as ended and leaves currPage unchanged. A later end-of-list
     * event therefore asks for the same page number again.
     */
    private void addFrorumToBottom(StoreCollect storeCollect) {
        if (storeCollect.getList().size() > 0) {
            showStore(storeCollect);
            currPage++;
        } else {
            loadFootView.setLoadingEnd();
        }
    }

    /**
     * Copies each item into the collection the adapter already holds, then notifies once after the
     * loop, so the list view redraws a single time per page.
     */
    private void showStore(StoreCollect storeCollect) {
        ArrayList<StoreCollectItem> list = storeCollect.getList();
        for (int i = 0; i < list.size(); i++) {
            storeListAdapter.getStoreCollect().getList().add(list.get(i));
        }
        storeListAdapter.notifyDataSetChanged();

    }

    private void addEventListeners() {
        btnNearyby.setOnClickListener(this);
        btnNearyBest.setOnClickListener(this);
        btnNearyList.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        btnAdd.setOnClickListener(this);
        // The search header opens SearchActivity with the store category passed as the search_cate
        // extra.
        View headerSearch = findViewById(R.id.header_search);
        headerSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), SearchActivity.class);
                intent.putExtra("search_cate", "渔具店");
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Resetting all three buttons first means only the tapped one ends up highlighted. The
        // back and add buttons also pass through this reset.
        resetTextColor();
        // Bounds must be set before the blue arrow is attached, or the compound drawable would
        // have zero size.
        blueUpArrow.setBounds(0, 0, blueUpArrow.getMinimumWidth(), blueUpArrow.getMinimumHeight());
        switch (v.getId()) {
            case R.id.btn_add:
                showStoreAdd();
                break;
            case R.id.btn_back:
                finish();
                break;
            case R.id.search_nearyby:
                btnNearyby.setTextColor(getResources().getColor(R.color.select_color));
                btnNearyby.setCompoundDrawables(null, null, blueUpArrow, null);
                showNearyBySearch();
                break;
            case R.id.search_nearyby_best:
                btnNearyBest.setTextColor(getResources().getColor(R.color.select_color));
                btnNearyBest.setCompoundDrawables(null, null, blueUpArrow, null);
                showNearyBestSearch();
                break;
            case R.id.search_nearyby_list:
                btnNearyList.setTextColor(getResources().getColor(R.color.select_color));
                btnNearyList.setCompoundDrawables(null, null, blueUpArrow, null);
                showNearyList();
                break;
        }
    }

    /**
     * Restores all three header buttons to the normal colour with a gray down arrow. The popup
     * dismiss listeners call it to clear the highlight.
     */
    private void resetTextColor() {
        grayDownArrow.setBounds(0, 0, grayDownArrow.getMinimumWidth(), grayDownArrow.getMinimumHeight());
        btnNearyby.setTextColor(getResources().getColor(R.color.text_color));
        btnNearyby.setCompoundDrawables(null, null, grayDownArrow, null);

        btnNearyBest.setTextColor(getResources().getColor(R.color.text_color));
        btnNearyBest.setCompoundDrawables(null, null, grayDownArrow, null);

        btnNearyList.setTextColor(getResources().getColor(R.color.text_color));
        btnNearyList.setCompoundDrawables(null, null, grayDownArrow, null);
    }

    /**
     * Each distance option sets length, forces the sort back to distance, updates the button
     * label, reloads page 1 and closes the popup. The final true makes the popup focusable.
     */
    private void showNearyBySearch() {
        View selectView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.include_search_neary, null);
        popupWindow = new PopupWindow(selectView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Dims the activity window while the popup is open; onDismiss restores full opacity.
        backgroundAlpha(0.7f);
        //10
        selectView.findViewById(R.id.search_distance_10).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderBy = "length";
                length = 10;
                currPage = 1;
                btnNearyby.setText("10公里");

                reloadDiaoDianData();
                popupWindow.dismiss();
            }
        });

        //20
        selectView.findViewById(R.id.search_distance_20).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderBy = "length";
                length = 20;
                currPage = 1;
                btnNearyby.setText("20公里");

                reloadDiaoDianData();
                popupWindow.dismiss();
            }
        });
        //30
        selectView.findViewById(R.id.search_distance_30).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderBy = "length";
                length = 30;
                currPage = 1;
                btnNearyby.setText("30公里");

                reloadDiaoDianData();
                popupWindow.dismiss();
            }
        });
        //40
        selectView.findViewById(R.id.search_distance_40).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderBy = "length";
                length = 40;
                currPage = 1;
                btnNearyby.setText("40公里");

                reloadDiaoDianData();
                popupWindow.dismiss();
            }
        });

        //50
        selectView.findViewById(R.id.search_distance_50).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderBy = "length";
                length = 50;
                currPage = 1;
                btnNearyby.setText("50公里");

                reloadDiaoDianData();
                popupWindow.dismiss();
            }
        });

        //200
        selectView.findViewById(R.id.search_distance_200).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderBy = "length";
                length = 200;
                currPage = 1;
                btnNearyby.setText("200公里");

                reloadDiaoDianData();
                popupWindow.dismiss();
            }
        });

        // Runs on every dismissal, whether from an option tap or an outside touch, so dimming and
        // highlight are always undone.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1.0f);
                resetTextColor();
            }
        });
        // A background drawable together with outside-touchable lets taps outside the popup
        // dismiss it.
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.abc_cab_background_internal_bg));
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);

        popupWindow.showAsDropDown(btnNearyby);

        // Called after the popup is shown. It colours the option matching the current radius.
        setNearybyAlreadySelect(selectView);
    }

    /**
     * Maps the current radius to its option. A length outside the six listed values leaves every
     * option uncoloured.
     */
    private void setNearybyAlreadySelect(View selectView) {
        TextView textView = null;
        switch (length) {
            case 10:
                textView = (TextView) selectView.findViewById(R.id.search_distance_10);
                break;
            case 20:
                textView = (TextView) selectView.findViewById(R.id.search_distance_20);
                break;
            case 30:
                textView = (TextView) selectView.findViewById(R.id.search_distance_30);
                break;
            case 40:
                textView = (TextView) selectView.findViewById(R.id.search_distance_40);
                break;
            case 50:
                textView = (TextView) selectView.findViewById(R.id.search_distance_50);
                break;
            case 200:
                textView = (TextView) selectView.findViewById(R.id.search_distance_200);
                break;
        }

        if (textView != null) {
            textView.setTextColor(getResources().getColor(R.color.select_color));
        }
    }

    /**
     * These options change only orderBy and keep the current radius. The distance popup, by
     * contrast, also resets the sort.
     */
    private void showNearyBestSearch() {
        View selectView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.include_search_best, null);
        popupWindow = new PopupWindow(selectView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        backgroundAlpha(0.7f);

        //离我最近
        selectView.findViewById(R.id.search_neary_distance).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderBy = "length";
                currPage = 1;
                btnNearyBest.setText("离我最近");

                reloadDiaoDianData();
                popupWindow.dismiss();
            }
        });

        //价格最低
        selectView.findViewById(R.id.search_neary_price).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderBy = "price";
                currPage = 1;
                btnNearyBest.setText("价格最低");

                reloadDiaoDianData();
                popupWindow.dismiss();
            }
        });

        //添加时间
        selectView.findViewById(R.id.search_neary_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderBy = "addtime";
                currPage = 1;
                btnNearyBest.setText("添加时间");

                reloadDiaoDianData();
                popupWindow.dismiss();
            }
        });
        //人气最高
        selectView.findViewById(R.id.search_neary_hot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderBy = "hot";
                currPage = 1;
                btnNearyBest.setText("人气最高");

                reloadDiaoDianData();
                popupWindow.dismiss();
            }
        });

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1.0f);
                resetTextColor();
            }
        });


        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.abc_cab_background_internal_bg));
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);

        popupWindow.showAsDropDown(btnNearyby);

        setNearyBestSelectAlready(selectView);
    }

    /**
     * Switch on String compares with equals. A sort value outside the four cases highlights
     * nothing.
     */
    private void setNearyBestSelectAlready(View selectView) {
        TextView textView = null;
        switch (orderBy) {
            case "length":
                textView = (TextView) selectView.findViewById(R.id.search_neary_distance);
                break;
            case "price":
                textView = (TextView) selectView.findViewById(R.id.search_neary_price);
                break;
            case "addtime":
                textView = (TextView) selectView.findViewById(R.id.search_neary_time);
                break;
            case "hot":
                textView = (TextView) selectView.findViewById(R.id.search_neary_hot);
                break;
        }

        if (textView != null) {
            textView.setTextColor(getResources().getColor(R.color.select_color));
        }
    }

    /**
     * Tapping a verification option only updates strVerify and the highlight; the submit button
     * triggers the reload. If the popup is dismissed without submitting, the new strVerify is
     * still used by the next request of any kind.
     */
    private void showNearyList() {
        View selectView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.include_search_list_store, null);
        popupWindow = new PopupWindow(selectView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        backgroundAlpha(0.7f);
        final ArrayList<TextView> tvList = new ArrayList<>();


        final TextView tv1 = (TextView) selectView.findViewById(R.id.auth_type_1);
        tvList.add(tv1);
        final TextView tv2 = (TextView) selectView.findViewById(R.id.auth_type_2);
        tvList.add(tv2);
        final TextView tv3 = (TextView) selectView.findViewById(R.id.auth_type_3);
        tvList.add(tv3);

        // If a choice already exists, all three options are first grayed. With no choice, they
        // keep their layout styling.
        if (!strVerify.equals("")) {
            for (int i = 0; i < tvList.size(); i++) {
                tvList.get(i).setTextColor(getResources().getColor(R.color.text_sub_content_color));
                tvList.get(i).setBackgroundResource(R.drawable.bg_gray_light_coner);
            }
        }
        for (int i = 0; i < tvList.size(); i++) {
            // Matching is by displayed text. The option labels must therefore equal the strings
            // getQueryStr checks for the filter to reach the server.
            if (strVerify.equals(tvList.get(i).getText().toString())) {
                tvList.get(i).setTextColor(getResources().getColor(R.color.white));
                tvList.get(i).setBackgroundResource(R.drawable.bg_blue_corner);
            }

            tvList.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectOnSelect(tvList);
                    TextView selectText = (TextView) v;
                    selectText.setTextColor(getResources().getColor(R.color.white));
                    selectText.setBackgroundResource(R.drawable.bg_blue_corner);
                    strVerify = selectText.getText().toString();
                }
            });
        }
        selectView.findViewById(R.id.submit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("FishView", "submit click");

                reloadDiaoDianData();
                popupWindow.dismiss();
            }
        });


        // Returning false passes every touch on to the popup's normal handling.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1.0f);
                resetTextColor();
            }
        });
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.abc_cab_background_internal_bg));
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);

        popupWindow.showAsDropDown(btnNearyby);
    }

    /**
     * Grays all options so that the tapped one, styled right after this call, is the only
     * highlighted choice.
     */
    private void selectOnSelect(ArrayList<TextView> txtArrayList) {
        for (int i = 0; i < txtArrayList.size(); i++) {
            TextView textView = txtArrayList.get(i);
            textView.setTextColor(getResources().getColor(R.color.text_sub_content_color));
            textView.setBackgroundResource(R.drawable.bg_gray_light_coner);
        }
    }

    /**
     * Opens the add-store screen only when isLogin from the base activity returns true; otherwise
     * the tap starts nothing here.
     */
    private void showStoreAdd() {
        if (this.isLogin()) {
            startActivity(new Intent(this, StoreAddActivity.class));
        }
    }

    /**
     * 设置添加屏幕的背景透明度
     */
    public void backgroundAlpha(float bgAlpha) {

        // Changes the alpha of the whole activity window. The popups set it to 0.7 when they open
        // and back to 1.0 when they are dismissed.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

}
