/*
 * Shows a server-backed list of DiaoDian items around a position, with pull-to-refresh, load-more
 * paging and three popup filters for distance, sort order, and type plus pay type. Every request
 * goes to the same endpoint with the query from getQueryStr plus a pagenum, so the filter fields,
 * currPage and the adapter's item list are the state all paths read and write. The first page
 * creates the adapter, pull-to-refresh replaces its items with page 1, and reaching the last item
 * appends page currPage + 1. Once the adapter exists, a filter change clears the items, bumps
 * queryVersion and reloads page 1, while queryVersion and isRefreshDoing stop a load-more reply
 * from landing after a filter change or overlapping another load-more.
 */
package com.solvara.diaoyu.activity.diao;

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
import com.solvara.diaoyu.collect.DiaoDianCollect;
import com.solvara.diaoyu.collect.item.DiaoDianCollectItem;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;
import com.solvara.diaoyu.parse.Parse;
import com.solvara.diaoyu.view.adapter.DiaoDianListAdapter;
import com.solvara.diaoyu.view.item.LoadFooter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Tab clicks, back and add arrive through onClick, while the header search view has its own
 * listener. The tab TextViews also serve as labels showing the current filter choice.
 */
public class DiaoListActivity extends BaseActivity implements View.OnClickListener {

    //views
    private TextView btnNearyby;

    /**
     * Sort tab; its text is replaced by the label of the chosen sort.
     */
    private TextView btnNearyBest;

    /**
     * Type and pay-type tab; it opens the chip popup, and its label is never changed here.
     */
    private TextView btnNearyList;

    private View btnBack;

    private ImageView btnAdd;
    // 下拉刷新控件
    private PullToRefreshListView mPullRefreshListView;
    /**
     * 上拉时刷新的加载页面
     */
    private LoadFooter loadFootView;

    //list data
    private DiaoDianListAdapter diaoDianListAdapter;

    //top data
    private int currPage = 1;
    /**
     * Search radius sent as length; the distance popup sets it to 10, 20, 30, 40, 50 or 200, and
     * the initial 200 matches the last option, so that option is highlighted on first open.
     */
    private int length = 200;
    /**
     * Sort key sent as sort; only the literals length, price, addtime and hot are ever assigned,
     * and picking any distance resets it to length.
     */
    private String orderBy = "length";
    /**
     * Coordinates sent as longt and lat; getData fills them from the intent or the global position
     * before the first request.
     */
    private String lont = "";
    private String lat = "";

    /**
     * Text of the selected type and pay-type chips; empty means nothing chosen, and getQueryStr
     * sends the 不限 chip the same way as an empty value.
     */
    private String strType = "";
    private String strPayType = "";

    //other
    private PopupWindow popupWindow;
    private ArrayAdapter<String> adapter;
    private List<String> list = new ArrayList<String>();
    /**
     * True while a load-more request or its delayed handling is pending; pull-to-refresh and
     * filter reloads neither check nor set it.
     */
    private boolean isRefreshDoing = false;
    /**
     * Generation counter of the filter state: reloadDiaoDianData increments it, and a load-more
     * reply is appended only if the value it captured still matches.
     */
    private int queryVersion = 0;

    //icon
    private Drawable grayDownArrow,blueUpArrow;
    /**
     * Supplies uid to every query, so it must be set before the first getQueryStr call; a null
     * user there would throw.
     */
    private User user;

    /**
     * Order matters here: the layout must be set before initView looks up views, initView loads
     * the arrow drawables that resetTextColor uses, and user and the coordinates must be ready
     * before loadDiaoDianData builds the first query.
     */
    @Override
    protected void initializationView(Bundle savedInstanceState) {
        super.initializationView(savedInstanceState);
        setContentView(R.layout.activity_diao_list);
        user = Global.curr.getUser(true);
        setTitle("钓点");
        initView();
        resetTextColor();
        addEventListeners();
        getData();
        // The initial load passes true so its reply creates the adapter; until that succeeds,
        // reloadDiaoDianData does nothing.
        loadDiaoDianData(true);
    }

    private void initView() {
        btnNearyby = (TextView) findViewById(R.id.search_nearyby);
        btnNearyBest = (TextView) findViewById(R.id.search_nearyby_best);
        btnNearyList = (TextView) findViewById(R.id.search_nearyby_list);
        btnBack = findViewById(R.id.btn_back);
        btnAdd = (ImageView) findViewById(R.id.btn_add);

        //refresh
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_scrollview);
        //load more
        loadFootView = new LoadFooter(getApplicationContext());
        loadFootView.clearTopMargin();
        // The footer is added to the underlying ListView; addFrorumToBottom switches it to its end
        // state when a page comes back empty.
        mPullRefreshListView.getRefreshableView().addFooterView(loadFootView);

        // 下拉刷新监听
        mPullRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    @Override
                    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                        // Pull-to-refresh always fetches page 1 with the current filters;
                        // refreshForumList then replaces the items and resets currPage.
                        ServerHttp.getInstance().sendGet("https://www.app-host.example/api/diaodian.html" + getQueryStr() + "&pagenum=1", new ServerCallback() {
                            @Override
                            public void success(JSONObject result) {
                                super.success(result);
                                final DiaoDianCollect diaoDianCollect = Parse.parseDiaoDian(result);

                                // The reply is applied after a one-second delay, and
                                // onRefreshComplete is called only after the list is updated, so
                                // the refresh header stays visible until then.
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        refreshForumList(diaoDianCollect);
                                        mPullRefreshListView.onRefreshComplete();
                                    }
                                }, 1000);
                            }

                            @Override
                            public void error(VolleyError volleyError) {
                                // On failure the refresh header is closed and the existing items
                                // stay as they were.
                                mPullRefreshListView.onRefreshComplete();
                            }
                        });
                    }
                });

        // 上拉时加载更多钓点
        mPullRefreshListView
                .setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

                    @Override
                    public void onLastItemVisible() {
                        // 没有正在加载时才加载下一页
                        if (!isRefreshDoing) {
                            // Set before the request so repeated last-item callbacks don't start
                            // parallel page loads. It is cleared inside the success runnable
                            // below, or when the request fails.
                            isRefreshDoing = true;
                            // Captures the filter generation. Example: version 0 is captured, the
                            // user picks 20 km so queryVersion becomes 1, the reply arrives, 0 !=
                            // 1, and the page of the old query is not appended.
                            final int requestVersion = queryVersion;
                            loadFootView.setLoadingMore();
                            // Requests the page after the last loaded one: with currPage 1 this
                            // asks for pagenum=2, and addFrorumToBottom moves currPage to 2 only
                            // if that page has items.
                            ServerHttp.getInstance().sendGet("https://www.app-host.example/api/diaodian.html" + getQueryStr() + "&pagenum=" + (currPage + 1), new ServerCallback() {
                                @Override
                                public void success(JSONObject result) {
                                    super.success(result);
                                    final DiaoDianCollect diaoDianCollect = Parse.parseDiaoDian(result);

                                    new Handler().postDelayed(new Runnable() {
                                        public void run() {
                                            if (requestVersion == queryVersion) {
                                                addFrorumToBottom(diaoDianCollect);
                                            }
                                            // Cleared even when the page was dropped, so later
                                            // scrolling can start a new load.
                                            isRefreshDoing = false;
                                        }
                                    }, 1000);
                                }

                                @Override
                                public void error(VolleyError volleyError) {
                                    isRefreshDoing = false;
                                }
                            });
                        }
                    }
                });

        // Drawables loaded here have no bounds yet; onClick and resetTextColor set them before
        // setCompoundDrawables, which draws with the bounds as they stand.
        grayDownArrow = getResources().getDrawable(R.drawable.icon_down);
        blueUpArrow = getResources().getDrawable(R.drawable.icon_arrow_up);
    }

    /**
     * 刷新钓点列表
     *
     * @param diaoCollect
     */
    private void refreshForumList(DiaoDianCollect diaoCollect) {
        // Creates the adapter if the initial load has not. Both branches clear the current items
        // and reset currPage to 1.
        if (diaoDianListAdapter == null) {
            // The new adapter starts from the refreshed page itself.
            diaoDianListAdapter = new DiaoDianListAdapter(getApplicationContext(), diaoCollect);
            mPullRefreshListView.setAdapter(diaoDianListAdapter);
            currPage = 1;
            return;
        }
        // With items, the old ones are cleared and the new ones appended through showDiaoDian,
        // which notifies the adapter.
        if (diaoCollect.getList().size() > 0) {
            diaoDianListAdapter.getDiaoDianCollect().getList().clear();
            showDiaoDian(diaoCollect);
            currPage = 1;
        } else {
            // An empty page empties the list and notifies directly, so the view shows no items
            // rather than the old ones.
            diaoDianListAdapter.getDiaoDianCollect().getList().clear();
            diaoDianListAdapter.notifyDataSetChanged();
            currPage = 1;
        }
    }

    /**
     * 加载更多
     *
     * @param diaoCollect
     */
    private void addFrorumToBottom(DiaoDianCollect diaoCollect) {

        // A non-empty page is appended and becomes the last loaded page; an empty one means there
        // is nothing more, so the footer shows its end state and currPage stays put.
        if (diaoCollect.getList().size() > 0) {
            showDiaoDian(diaoCollect);
            currPage++;
        } else {
            //load all
            loadFootView.setLoadingEnd();
        }
    }


    /**
     * Before an adapter exists, a filter change only updates the fields for later requests.
     * Callers set currPage to 1 first, so loadDiaoDianData fetches page 1 into the emptied list,
     * and the view refreshes when showDiaoDian notifies.
     */
    private void reloadDiaoDianData() {
        if (diaoDianListAdapter != null) {
            // Bumping the version makes any load-more reply still pending discard its page.
            queryVersion++;
            diaoDianListAdapter.getDiaoDianCollect().getList().clear();
            loadDiaoDianData(false);
        }
    }


    private void getData() {
        Intent intent = getIntent();
        lont = intent.getStringExtra("lont");
        lat = intent.getStringExtra("lat");
        // lat from the intent is kept only when lont is present too; a missing or empty lont takes
        // both coordinates from Global.data.position.
        if (lont == null || lont.equals("")) {
            lont = Global.data.position.lont;
            lat = Global.data.position.lat;
        }
    }

    /**
     * isInit true builds a new adapter from the reply and attaches it; false appends the reply to
     * the existing adapter, so that path needs an adapter, which reloadDiaoDianData checks. No
     * failure handling is added here.
     */
    private void loadDiaoDianData(final boolean isInit) {
        ServerHttp.getInstance().sendGet("https://www.app-host.example/api/diaodian.html" + getQueryStr() + "&pagenum=" + currPage, new ServerCallback() {
            @Override
            public void success(JSONObject result) {
                super.success(result);

                if (isInit) {
                    DiaoDianCollect diaoDianCollect = Parse.parseDiaoDian(result);
                    diaoDianListAdapter = new DiaoDianListAdapter(getApplicationContext(), diaoDianCollect);
                    mPullRefreshListView.setAdapter(diaoDianListAdapter);
                } else {
                    DiaoDianCollect diaoDianCollect = Parse.parseDiaoDian(result);
                    showDiaoDian(diaoDianCollect);
                }
            }
        });
    }

    private void showDiaoDian(DiaoDianCollect diaoCollect) {
        ArrayList<DiaoDianCollectItem> diaoList = diaoCollect.getList();
        // Appends each item of the page in order to the adapter's list, then notifies once so the
        // ListView redraws after all are added.
        for (int i = 0; i < diaoList.size(); i++) {
            diaoDianListAdapter.getDiaoDianCollect().getList().add(diaoList.get(i));
        }
        diaoDianListAdapter.notifyDataSetChanged();
    }

    private void addEventListeners() {
        btnNearyby.setOnClickListener(this);
        btnNearyBest.setOnClickListener(this);
        btnNearyList.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        btnAdd.setOnClickListener(this);
        // The search header opens SearchActivity with search_cate set to the same text as the
        // screen title.
        findViewById(R.id.header_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), SearchActivity.class);
                intent.putExtra("search_cate", "钓点");
                startActivity(intent);
            }
        });
    }

    /**
     * Resets all three tabs first so only the clicked tab ends up highlighted with the up arrow;
     * the popup's dismiss listener resets them again when it closes.
     */
    @Override
    public void onClick(View v) {
        resetTextColor();
        // setCompoundDrawables uses the drawable's current bounds, so they are set to its minimum
        // size before use.
        blueUpArrow.setBounds(0, 0, blueUpArrow.getMinimumWidth(), blueUpArrow.getMinimumHeight());
        switch (v.getId()) {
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
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_add:
                showDiaodianAdd();
                break;
        }
    }

    /**
     * Restores every tab to the default color and the gray down arrow; called at start-up, before
     * each click handled by onClick, and on every popup dismiss.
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


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Builds the query shared by every request, without pagenum, which callers append. Example:
     * uid 5, lont 120.1, lat 30.2, length 20, orderBy price and no chip chosen give
     * ?uid=5&longt=120.1&lat=30.2&length=20&sort=price&type=&pay_type=.
     */
    private String getQueryStr() {
        String strQueryType = strType;
        if (strType.equals("不限")) {
            strQueryType = "";
        }
        String strQueryPaytype = strPayType;
        if (strPayType.equals("不限")) {
            strQueryPaytype = "";
        }
        String str = "?uid=" + user.uid + "&longt=" + lont + "&lat=" + lat + "&length=" + length + "&sort=" + orderBy
                + "&type=" + strQueryType + "&pay_type=" + strQueryPaytype;
        return str;
    }

    /************************************
     * search 1
     *******************/
    private void showNearyBySearch() {
        // Each call inflates a fresh popup and stores it in popupWindow, the field the option
        // handlers dismiss.
        LayoutInflater mLayoutInflater = LayoutInflater.from(getApplicationContext());
        View selectView = mLayoutInflater.inflate(R.layout.include_search_neary, null);

        // 创建PopupWindow的对象
        popupWindow = new PopupWindow(selectView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Dims the window while the popup is open; the dismiss listener sets alpha back to 1.
        backgroundAlpha(0.7f);// 设置背景色

        // Every distance option also resets the sort to length, sets the radius and tab label,
        // restarts from page 1 and reloads before closing the popup.
        selectView.findViewById(R.id.search_distance_10).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                orderBy = "length";
                length = 10;
                currPage = 1;
                btnNearyby.setText("10公里");
                reloadDiaoDianData();
                popupWindow.dismiss();
            }
        });
        selectView.findViewById(R.id.search_distance_20).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                orderBy = "length";
                length = 20;
                currPage = 1;
                btnNearyby.setText("20公里");
                reloadDiaoDianData();
                popupWindow.dismiss();
            }
        });
        selectView.findViewById(R.id.search_distance_30).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                orderBy = "length";
                length = 30;
                currPage = 1;
                btnNearyby.setText("30公里");
                reloadDiaoDianData();
                popupWindow.dismiss();
            }
        });
        selectView.findViewById(R.id.search_distance_40).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                orderBy = "length";
                length = 40;
                currPage = 1;
                btnNearyby.setText("40公里");
                reloadDiaoDianData();
                popupWindow.dismiss();
            }
        });
        selectView.findViewById(R.id.search_distance_50).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                orderBy = "length";
                length = 50;
                currPage = 1;
                btnNearyby.setText("50公里");
                reloadDiaoDianData();
                popupWindow.dismiss();
            }
        });
        selectView.findViewById(R.id.search_distance_200).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                orderBy = "length";
                length = 200;
                currPage = 1;
                btnNearyby.setText("200公里");
                reloadDiaoDianData();
                popupWindow.dismiss();
            }
        });
        // Runs whenever the popup closes, whether by an option or by a touch outside, so the
        // dimming and tab highlight are undone.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {// 设置PopupWindow消失监听
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
                resetTextColor();

            }
        });
        // With a background set and outside touches allowed, a tap outside the popup dismisses it.
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.abc_cab_background_internal_bg));
        popupWindow.setTouchable(true); // 设置PopupWindow可触摸
        popupWindow.setOutsideTouchable(true);
        // 设置好参数之后再show
        popupWindow.showAsDropDown(btnNearyby); // 设置PopupWindow在该组件的正下方
        // Highlights the option matching the current radius once the popup is shown.
        setNearybyAlreadySelect(selectView);
    }

    /**
     * A radius outside the six listed values matches no case, so no option is highlighted.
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
            default:
                break;
        }
        if (textView != null) {
            textView.setTextColor(getResources().getColor(R.color.select_color));
        }
    }

    /************************************
     * search 2
     *******************/

    private void showNearyBestSearch() {
        // Sort popup: same lifecycle as the distance popup and anchored below btnNearyby too, but
        // its options change only orderBy and keep the radius.
        LayoutInflater mLayoutInflater = LayoutInflater.from(getApplicationContext());
        View selectView = mLayoutInflater.inflate(R.layout.include_search_best, null);
        // 创建PopupWindow的对象
        popupWindow = new PopupWindow(selectView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        backgroundAlpha(0.7f);// 设置背景色

        selectView.findViewById(R.id.search_neary_distance).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                orderBy = "length";
                currPage = 1;
                btnNearyBest.setText("离我最近");
                reloadDiaoDianData();
                popupWindow.dismiss();
            }
        });
        selectView.findViewById(R.id.search_neary_price).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                orderBy = "price";
                currPage = 1;
                btnNearyBest.setText("价格最低");
                reloadDiaoDianData();
                popupWindow.dismiss();
            }
        });
        selectView.findViewById(R.id.search_neary_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                orderBy = "addtime";
                currPage = 1;
                btnNearyBest.setText("添加时间");
                reloadDiaoDianData();
                popupWindow.dismiss();
            }
        });
        selectView.findViewById(R.id.search_neary_hot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                orderBy = "hot";
                currPage = 1;
                btnNearyBest.setText("人气最高");
                reloadDiaoDianData();
                popupWindow.dismiss();
            }
        });

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {// 设置PopupWindow消失监听
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
                resetTextColor();

            }
        });
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.abc_cab_background_internal_bg));
        popupWindow.setTouchable(true); // 设置PopupWindow可触摸
        popupWindow.setOutsideTouchable(true);
        // 设置好参数之后再show
        popupWindow.showAsDropDown(btnNearyby); // 设置PopupWindow在该组件的正下方
        setNearyBestSelectAlready(selectView);
    }

    private void setNearyBestSelectAlready(View selectView) {
        TextView textView = null;
        // orderBy only ever holds one of these four literals, so one option is always highlighted.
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
            default:
                break;
        }
        if (textView != null) {
            textView.setTextColor(getResources().getColor(R.color.select_color));
        }
    }

    /************************************
     * search 3
     *******************/

    private void showNearyList() {
        // Chip popup for type and pay type: clicking chips only stores their text, and the list
        // reloads only when submit is pressed.
        LayoutInflater mLayoutInflater = LayoutInflater.from(getApplicationContext());
        View selectView = mLayoutInflater.inflate(R.layout.include_search_list, null);
        // 创建PopupWindow的对象
        popupWindow = new PopupWindow(selectView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        backgroundAlpha(0.7f);// 设置背景色
        final ArrayList<TextView> tvList = new ArrayList<TextView>();
        tvList.add((TextView) selectView.findViewById(R.id.type_1));
        tvList.add((TextView) selectView.findViewById(R.id.type_2));
        tvList.add((TextView) selectView.findViewById(R.id.type_3));
        tvList.add((TextView) selectView.findViewById(R.id.type_4));
        tvList.add((TextView) selectView.findViewById(R.id.type_5));
        tvList.add((TextView) selectView.findViewById(R.id.type_6));
        tvList.add((TextView) selectView.findViewById(R.id.type_7));
        // With a type already chosen, every chip is first drawn gray, then the one whose text
        // equals strType is drawn blue below; with nothing chosen the chips keep their layout
        // styling.
        if (!strType.equals("")) {
            for (int i = 0; i < tvList.size(); i++) {
                tvList.get(i).setTextColor(getResources().getColor(R.color.text_sub_content_color));
                tvList.get(i).setBackgroundResource(R.drawable.bg_gray_light_coner);
            }
        }
        for (int i = 0; i < tvList.size(); i++) {
            if (strType.equals(tvList.get(i).getText().toString())) {
                tvList.get(i).setTextColor(getResources().getColor(R.color.white));
                tvList.get(i).setBackgroundResource(R.drawable.bg_blue_corner);
            }
            // Clicking a chip grays its whole group, highlights the clicked one and stores its
            // text, so one type is selected at a time.
            tvList.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectOnSelect(tvList);
                    TextView selectText = (TextView) view;
                    selectText.setTextColor(getResources().getColor(R.color.white));
                    selectText.setBackgroundResource(R.drawable.bg_blue_corner);
                    strType = selectText.getText().toString();
                }
            });
        }
        final ArrayList<TextView> tvPayList = new ArrayList<TextView>();
        tvPayList.add((TextView) selectView.findViewById(R.id.diaodian_pay_1));
        tvPayList.add((TextView) selectView.findViewById(R.id.diaodian_pay_2));
        tvPayList.add((TextView) selectView.findViewById(R.id.diaodian_pay_3));
        // Pay-type chips follow the same rules against strPayType.
        if (!strPayType.equals("")) {
            for (int i = 0; i < tvPayList.size(); i++) {
                tvPayList.get(i).setTextColor(getResources().getColor(R.color.text_sub_content_color));
                tvPayList.get(i).setBackgroundResource(R.drawable.bg_gray_light_coner);
            }
        }
        for (int i = 0; i < tvPayList.size(); i++) {
            if (strPayType.equals(tvPayList.get(i).getText().toString())) {
                tvPayList.get(i).setTextColor(getResources().getColor(R.color.white));
                tvPayList.get(i).setBackgroundResource(R.drawable.bg_blue_corner);
            }
            tvPayList.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectOnSelect(tvPayList);
                    TextView selectText = (TextView) view;
                    selectText.setTextColor(getResources().getColor(R.color.white));
                    selectText.setBackgroundResource(R.drawable.bg_blue_corner);
                    strPayType = selectText.getText().toString();
                }
            });
        }

        // Submitting restarts at page 1 and reloads with the stored chips. A chip clicked without
        // submitting still stays in the fields and goes into later refresh and load-more queries.
        selectView.findViewById(R.id.submit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("FishView", "submit click");
                currPage = 1;
                reloadDiaoDianData();
                popupWindow.dismiss();
            }
        });

        // Returning false leaves every touch to the popup's normal handling.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {// 设置PopupWindow消失监听
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
                resetTextColor();
            }
        });
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.abc_cab_background_internal_bg));
        popupWindow.setTouchable(true); // 设置PopupWindow可触摸
        popupWindow.setOutsideTouchable(true);
        // 设置好参数之后再show
        popupWindow.showAsDropDown(btnNearyby); // 设置PopupWindow在该组件的正下方
    }

    /**
     * Resets every chip in one group to the unselected gray look before the clicked chip is
     * highlighted.
     */
    private void selectOnSelect(ArrayList<TextView> txtArrayList) {
        for (int i = 0; i < txtArrayList.size(); i++) {
            TextView textView = txtArrayList.get(i);
            textView.setTextColor(getResources().getColor(R.color.text_sub_content_color));
            textView.setBackgroundResource(R.drawable.bg_gray_light_coner);
        }
    }


    private void showDiaodianAdd() {
        // DiaoAddActivity is opened only when isLogin() returns true.
        if (isLogin()) {
            Intent intent = new Intent(this, DiaoAddActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha) {
        // Sets the alpha of the whole activity window: 0.7 while a popup is open, 1 after it
        // closes.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        getWindow().setAttributes(lp);
    }
}
