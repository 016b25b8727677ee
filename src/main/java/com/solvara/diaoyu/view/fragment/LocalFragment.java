/*
 * Builds the local home screen: a header with three nearby counts, the city and a weather line,
 * above a paged forum thread list. A position broadcast or a city-change broadcast re-fetches the
 * header stats and page 1 of the list, and a weather broadcast fills the weather line from global
 * data. Pull-to-refresh replaces the list with page 1, and reaching the last item appends page
 * currPage + 1. currPage holds the last page appended, and it survives recreation together with
 * the shown items through the saved instance state.
 */
package com.solvara.diaoyu.view.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solvara.diaoyu.BaseFragment;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.activity.diao.DiaoListActivity;
import com.solvara.diaoyu.activity.local.DiaoYouActivity;
import com.solvara.diaoyu.activity.local.WeatherActivity;
import com.solvara.diaoyu.activity.store.StoreActivity;
import com.solvara.diaoyu.collect.forum.ForumCollect;
import com.solvara.diaoyu.collect.forum.ForumCollectItem;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.config.FishConstant;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;
import com.solvara.diaoyu.parse.Parse;
import com.solvara.diaoyu.view.adapter.ForumListAdapter;
import com.solvara.diaoyu.view.fragment.local.DiscoverHeaderView;
import com.solvara.diaoyu.view.item.LoadFooter;
import com.solvara.diaoyu.widget.TypefaceUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件名称：LocalFragment
 * 简要描述：同城  首页
 */
public class LocalFragment extends BaseFragment implements View.OnClickListener {

    private PullToRefreshListView mPullRefreshListView;
    private View discoverHeaderView;
    private LoadFooter loadFootView;
    private User user;
    private LinearLayout localDiaoYou, localWeather, diaodian, localStore;
    private ForumListAdapter forumListAdapter;
    private ForumCollect forumCollect;
    /**
     * Last page appended to the list: set to 1 by a non-empty refresh and raised by one for each
     * non-empty load-more page.
     */
    private int currPage = 1;
    /**
     * Last-item events repeat while scrolling. This flag keeps only one load-more request in
     * flight, and it is cleared in the delayed runnable after a successful response, or when the
     * request fails.
     */
    private boolean isRefreshDoing = false;
    private ListView listView;
    private TextView txtDiaoYouNum, txtDianDianNum, txtStoreNum;
    private TextView txtLocalCity;
    private UserPositionReceiver userPositionReceiver;
    private WeatherGetReceiver weatherGetReceiver;
    private View view;
    private CitySelectReceiver citySelectReceiver;
    /**
     * True only when onCreateView has registered the three receivers, so onDestroy unregisters
     * them only in that case.
     */
    private boolean isInit = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null container nothing is inflated, no receiver is registered and isInit stays
        // false.
        if (container != null) {
            view = View.inflate(activity, R.layout.fragment_local, null);
            isInit = true;
            // initView must run first, because addEventListener attaches click listeners to the
            // header views it looks up.
            initView();
            addEventListener();
            // user must be set before any receiver fires, since getQueryStr and initLocalData read
            // user.uid.
            user = Global.curr.getUser(true);
            Log.i("FishViewLoal", "init local fragment");

            userPositionReceiver = new UserPositionReceiver();
            IntentFilter intentFilter = new IntentFilter("com.diaoyu365.com.position.get");
            activity.registerReceiver(userPositionReceiver, intentFilter);

            IntentFilter weatherFilter = new IntentFilter("com.diaoyu365.com.weather.init");
            weatherGetReceiver = new WeatherGetReceiver();
            activity.registerReceiver(weatherGetReceiver, weatherFilter);

            citySelectReceiver = new CitySelectReceiver();
            IntentFilter intentFilterCity = new IntentFilter("com.diaoyu365.com.change.city");
            activity.registerReceiver(citySelectReceiver, intentFilterCity);

            TypefaceUtil.replaceDefaultFont(view, FishConstant.APP_FONT);
            // refreshForumList resets currPage to 1 for a non-empty list, so the saved page is
            // read after it to restore the real value.
            if (savedInstanceState != null) {
                forumCollect = (ForumCollect) savedInstanceState.get("forum");
                refreshForumList(forumCollect);
                currPage = savedInstanceState.getInt("page", currPage);
            }
            return view;
        }
        return null;

    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves every item shown and the page reached, so load-more resumes after them.
        if (forumCollect != null) {
            outState.putSerializable("forum", forumListAdapter.getForumCollect());
            outState.putInt("page", currPage);
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering without a matching registration would throw, so this is skipped when
        // onCreateView returned early.
        if (isInit) {
            activity.unregisterReceiver(userPositionReceiver);
            activity.unregisterReceiver(weatherGetReceiver);
            activity.unregisterReceiver(citySelectReceiver);
        }

        super.onDestroy();
    }


    private void addEventListener() {
        localDiaoYou.setOnClickListener(this);
        localWeather.setOnClickListener(this);
        diaodian.setOnClickListener(this);
        localStore.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.local_diaoyou:
                showLocalDiaoYou();
                break;
            case R.id.local_weather:
                showWeather();
                break;
            case R.id.diaodian:
                showDiaoList();
                break;
            case R.id.local_store:
                showStoreList();
                break;
        }
    }

    private void showLocalDiaoYou() {
        activity.startActivity(new Intent(activity, DiaoYouActivity.class));
    }

    private void showWeather() {
        activity.startActivity(new Intent(activity, WeatherActivity.class));
    }

    private void showDiaoList() {
        activity.startActivity(new Intent(activity, DiaoListActivity.class));
    }

    private void showStoreList() {
        activity.startActivity(new Intent(activity, StoreActivity.class));
    }


    private View createView() {
        return View.inflate(activity, R.layout.fragment_local, null);
    }

    private void initView() {
        mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_scrollview);
        discoverHeaderView = new DiscoverHeaderView(getContext());
        // The header is added as non-selectable with no data object, so the list does not treat it
        // as a selectable item.
        mPullRefreshListView.getRefreshableView().addHeaderView(discoverHeaderView, null, false);
        View headerView = discoverHeaderView.getRootView();
        localDiaoYou = (LinearLayout) headerView.findViewById(R.id.local_diaoyou);
        localWeather = (LinearLayout) headerView.findViewById(R.id.local_weather);
        diaodian = (LinearLayout) headerView.findViewById(R.id.diaodian);
        localStore = (LinearLayout) headerView.findViewById(R.id.local_store);
        txtDiaoYouNum = (TextView) headerView.findViewById(R.id.local_diaoyou_num);
        txtDianDianNum = (TextView) headerView.findViewById(R.id.local_diaodian_num);
        txtStoreNum = (TextView) headerView.findViewById(R.id.local_store_num);
        txtLocalCity = (TextView) headerView.findViewById(R.id.user_local_city);

        loadFootView = new LoadFooter(getContext());
        // The footer shows the loading state while a next page is fetched and the end state once
        // an empty page comes back.
        mPullRefreshListView.getRefreshableView().addFooterView(loadFootView);

        mPullRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {


                    @Override
                    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                        // Pull-to-refresh always asks for page 1 with the current uid and city.
                        ServerHttp.getInstance().sendGet("https://www.fishing-app.example/api/index/piazza.html" + getQueryStr() + "&pagenum=1", new ServerCallback() {
                            @Override
                            public void success(JSONObject result) {
                                super.success(result);
                                final ForumCollect firstPage = Parse.parseForum(result, "threadlist");
                                forumCollect = firstPage;

                                // The new page is shown only after a 1000 ms delay, and the pull
                                // indicator is closed together with it.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshForumList(firstPage);
                                        mPullRefreshListView.onRefreshComplete();
                                    }
                                }, 1000);
                            }

                            @Override
                            public void error(VolleyError volleyError) {
                                // On failure the indicator is closed at once and the list keeps
                                // its old items.
                                mPullRefreshListView.onRefreshComplete();
                            }
                        });

                    }

                });


        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                // Reaching the last item can fire many times during a scroll, and while a request
                // is pending the later events do nothing.
                if (!isRefreshDoing) {
                    isRefreshDoing = true;
                    loadFootView.setLoadingMore();

                    // Asks for the page after the last one appended: with currPage 1 this requests
                    // pagenum=2, a non-empty reply makes currPage 2, and the next request asks for
                    // 3.
                    ServerHttp.getInstance().sendGet("https://www.fishing-app.example/api/index/piazza.html" + getQueryStr() + "&pagenum=" + (currPage + 1), new ServerCallback() {
                        @Override
                        public void success(JSONObject result) {
                            super.success(result);
                            final ForumCollect nextPage = Parse.parseForum(result, "threadlist");
                            forumCollect = nextPage;

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    addFrorumToBottom(nextPage);
                                    // The flag is cleared only after the page is appended, so an
                                    // event during the 1000 ms delay cannot start a second
                                    // request.
                                    isRefreshDoing = false;
                                }
                            }, 1000);
                        }

                        @Override
                        public void error(VolleyError volleyError) {
                            // Clearing the flag on failure lets the next last-item event retry the
                            // same page.
                            isRefreshDoing = false;
                        }


                    });
                }
            }
        });

        // The adapter starts with an empty collection of its own. Later pages are added to the
        // adapter's list through getForumCollect, while the forumCollect field is reassigned to
        // each fetched page.
        forumCollect = new ForumCollect();
        forumListAdapter = new ForumListAdapter(forumCollect, getContext());
        mPullRefreshListView.setAdapter(forumListAdapter);
    }

    private String getQueryStr() {
        // The city comes from the global position data, so after a city-change broadcast the
        // following requests use the new city.
        String str = "?uid=" + user.uid + "&city=" + Global.data.position.city;

        return str;
    }

    private void loadPlazaData() {
        // Requests page 1. refreshForumList resets currPage to 1 when the result
        // is non-empty.
        ServerHttp.getInstance().sendGet("https://www.fishing-app.example/api/index/piazza.html" + getQueryStr() + "&pagenum=1", new ServerCallback() {
            @Override
            public void success(JSONObject result) {
                super.success(result);
                LocalFragment.this.forumCollect = Parse.parseForum(result, "threadlist");
                LocalFragment.this.refreshForumList(LocalFragment.this.forumCollect);
            }

            @Override
            public void success(JSONArray jsonArray) {
                super.success(jsonArray);
            }

        });
    }

    private void refreshForumList(ForumCollect forumCollect) {
        // The adapter's list is cleared first, so only the given page is shown. An empty page
        // leaves the list empty, marks the footer as ended and keeps currPage.
        forumListAdapter.getForumCollect().getList().clear();
        showPlazaForum(forumCollect);

        if (forumCollect.getList().size() > 0) {
            currPage = 1;
        } else {
            loadFootView.setLoadingEnd();
        }
    }

    private void addFrorumToBottom(ForumCollect forumCollect) {
        // An empty page leaves currPage unchanged, so the next last-item event asks for the same
        // page again.
        if (forumCollect.getList().size() > 0) {
            showPlazaForum(forumCollect);
            currPage++;
        } else {
            loadFootView.setLoadingEnd();
        }
    }


    private void showPlazaForum(ForumCollect forumCollect) {
        ArrayList<ForumCollectItem> list = forumCollect.getList();
        // Items are appended to the adapter's own list, and the adapter is notified once after the
        // loop.
        for (int i = 0; i < list.size(); i++) {
            forumListAdapter.getForumCollect().getList().add(list.get(i));
        }
        forumListAdapter.notifyDataSetChanged();
    }


    private void initLocalData() {
        Log.i("FishView", "init local data " + Global.data.position.lont);
        // Requests the nearby counts for the current longitude and latitude in the global position
        // data.
        ServerHttp.getInstance().
                sendGet("https://www.fishing-app.example/api/stats/local.html" + "?uid=" + user.uid + "&longt=" + Global.data.position.lont + "&lat=" + Global.data.position.lat,
                new ServerCallback() {
                    @Override
                    public void success(JSONObject result) {
                        super.success(result);

                        // The labels are set in order, so if a later key is missing the earlier
                        // labels keep their new text, and the city label is set only when all
                        // three keys are present.
                        try {
                            txtDiaoYouNum.setText(result.getString("near_friend"));
                            txtDianDianNum.setText(result.getString("near_diaodian"));
                            txtStoreNum.setText(result.getString("near_store"));
                            txtLocalCity.setText(Global.data.position.city);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


    @Override
    protected void onFirstLoadData() {
        super.onFirstLoadData();
    }

    class WeatherGetReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Nothing changes until global weather data exists. The text is the description, the
            // temperature and a degrees Celsius sign.
            if (Global.data.weather != null) {
                TextView txtWeather = (TextView) view.findViewById(R.id.weather_desc_local);
                txtWeather.setText(Global.data.weather.desc + " " + Global.data.weather.temperature + " \u2103");

            }

        }

    }


    public class UserPositionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("FishViewLoal", "get local data");
            // A new position reloads both the header counts and page 1 of the list.
            initLocalData();
            loadPlazaData();
        }
    }


    class CitySelectReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Does the same reload as a position fix, and getQueryStr picks up the selected city.
            initLocalData();
            loadPlazaData();
        }

    }
}
