/*
 * Runs the home tab: a pull-to-refresh forum list with a header and a load-more footer, plus city,
 * weather, search, publish and mall-agent controls. onCreateView inflates the layout, wires
 * listeners, registers five broadcast receivers on the host activity, fetches page one and decides
 * whether the agent icon shows; onDestroy unregisters the receivers only when isInit says they
 * were registered. Pull-to-refresh replaces the adapter's items with page one and resets currPage,
 * while reaching the last item requests page currPage + 1 and appends it, guarded by
 * isRefreshDoing. The receivers react to login or logout, located position, city selection,
 * weather data and thread changes by updating views or reloading the list.
 */
package com.solvara.diaoyu.view.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solvara.diaoyu.BaseFragment;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.activity.local.SelectCityActivity;
import com.solvara.diaoyu.activity.local.WeatherActivity;
import com.solvara.diaoyu.activity.user.SearchActivity;
import com.solvara.diaoyu.collect.forum.ForumCollect;
import com.solvara.diaoyu.collect.forum.ForumCollectItem;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.config.FishConstant;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.cusinterface.OnCallBackListener;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;
import com.solvara.diaoyu.parse.Parse;
import com.solvara.diaoyu.receiver.ThreadChangeReceiver;
import com.solvara.diaoyu.util.FishStock;
import com.solvara.diaoyu.view.adapter.ForumListAdapter;
import com.solvara.diaoyu.view.cityselect.bean.City;
import com.solvara.diaoyu.view.item.LoadFooter;
import com.solvara.diaoyu.view.item.forum.ForumListHeader;
import com.solvara.diaoyu.widget.TypefaceUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class HomeFragment extends BaseFragment implements View.OnClickListener{
    private View homeView;
    private TextView btnSelectCity;
    private EditText etSearch;

    private PullToRefreshListView mPullRefreshListView;
    private ListView refreshListView;

    private ForumListHeader forumListHeader;
    private ForumListAdapter forumListAdapter;
    private LoadFooter loadFootView;

    private View iconCity;

    private ImageView iconMallAgent;


    /**
     * forumCollect is the global forum collection handed to the adapter; tmpForumCollect holds the
     * most recently parsed load-more page.
     */
    private ForumCollect forumCollect,tmpForumCollect;

    /**
     * Number of the last page merged into the list; load-more requests currPage + 1 and only
     * advances this on a non-empty page, and a non-empty refresh resets it to 1.
     */
    private int currPage = 1;

    /**
     * True while a load-more request is outstanding, so repeated last-item events do not fire
     * parallel requests; the pull-to-refresh path neither sets nor checks it.
     */
    private boolean isRefreshDoing = false;

    private UserReceiver userReceiver;

    private UserPositionReceiver userPositionReceiver;

    private CitySelectReceiver citySelectReceiver;

    private WeatherGetReceiver weatherGetReceiver;

    private ThreadChangeReceiver threadChangeReceiver;

    /**
     * Tells onDestroy whether addReceiver ran, since receivers are registered only when a view was
     * built.
     */
    private boolean isInit = false;

    /**
     * Cached user whose uid the load-more request uses; refreshed whenever checkIsAgent runs.
     */
    private User user;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = null;
        if(container!=null){
            homeView = View.inflate(activity,R.layout.fragment_home,null);
            user = Global.curr.getUser(true);
            isInit = true;
            initView();

            addEventListeners();
            addReceiver();
            TypefaceUtil.replaceDefaultFont(homeView, FishConstant.APP_FONT);
            // Fetches page one right away, so the list is loaded without waiting for a pull
            // gesture.
            refreshForumList();
            checkIsAgent();

            view = homeView;
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onDestroy() {
        if(isInit) {
            // These five calls mirror the five registrations in addReceiver.
            activity.unregisterReceiver(userReceiver);
            activity.unregisterReceiver(userPositionReceiver);
            activity.unregisterReceiver(citySelectReceiver);
            activity.unregisterReceiver(weatherGetReceiver);
            activity.unregisterReceiver(threadChangeReceiver);
        }
        super.onDestroy();
    }

    private void initView(){
        btnSelectCity = (TextView)homeView.findViewById(R.id.select_city);

        iconCity = homeView.findViewById(R.id.top_weather);

        etSearch = (EditText)homeView.findViewById(R.id.btn_search);

        iconMallAgent = (ImageView)homeView.findViewById(R.id.btn_mall_agent);

        loadFootView = new LoadFooter(getContext());

        forumListHeader = new ForumListHeader(getContext());
        // The header receives the host activity in addition to the context.
        forumListHeader.setActivity(getActivity());

        mPullRefreshListView = (PullToRefreshListView)homeView.findViewById(R.id.pull_refresh_scrollview);
        refreshListView = mPullRefreshListView.getRefreshableView();

        // Null data and false make the header a non-selectable row; header and footer are added
        // before setAdapter, as older ListView versions require.
        refreshListView.addHeaderView(forumListHeader,null,false);
        refreshListView.addFooterView(loadFootView);

        forumCollect = Global.data.forumCollect;
        // The adapter is built over the global collection, and the refresh and append paths change
        // the list through the adapter's getForumCollect.
        forumListAdapter = new ForumListAdapter(forumCollect,getContext());
        mPullRefreshListView.setAdapter(forumListAdapter);

        homeView.findViewById(R.id.btn_publis_forum).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Publishing is not opened here; the button only broadcasts this action for a
                // receiver elsewhere to handle.
                intent.setAction("com.diaoyu365.com.select.thread.add");
                activity.sendBroadcast(intent);

            }
        });

        iconMallAgent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.sendBroadcast(new Intent("com.diaoyu365.com.mall.agent.click"));
            }
        });


    }
    private void addEventListeners(){
        btnSelectCity.setOnClickListener(this);
        iconCity.setOnClickListener(this);
        // With focus disabled a tap reaches onClick and opens SearchActivity instead of bringing
        // up the keyboard.
        etSearch.setFocusable(false);
        etSearch.setOnClickListener(this);

        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshForumList();
            }
        });

        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Example: with currPage 3 this requests page 4, and a non-empty page 4 makes
                // currPage 4 in addFrorumToBottom.
                if(!isRefreshDoing) {
                    isRefreshDoing = true;
                    loadFootView.setLoadingMore();
                    ServerHttp.getInstance().sendGet("https://www.fishing-app.example/api/index.html?pagenum=" + (currPage + 1) + "&uid=" + user.uid, new ServerCallback() {
                        @Override
                        public void success(JSONObject result) {
                            super.success(result);

                            tmpForumCollect = Parse.parseForum(result);
                            addFrorumToBottom(tmpForumCollect);
                            // The flag is cleared on success and in error, so after a failed
                            // request the next last-item event can try again.
                            isRefreshDoing = false;

                        }

                        @Override
                        public void error(VolleyError volleyError) {
                            // The footer stays in its loading state here; only an empty page
                            // switches it to the end state.
                            isRefreshDoing = false;
                        }
                    });
                }

            }
        });



    }

    private void refreshForumList(){
        // Reads the current user afresh instead of the cached user field, so after a login or
        // logout broadcast the new uid is used.
        ServerHttp.getInstance().sendGet("https://www.fishing-app.example/api/index.html?pagenum=1&uid="+Global.curr.getUser(true).uid, new ServerCallback() {
            @Override
            public void success(JSONObject result) {
                super.success(result);
                final ForumCollect firstPageCollect = Parse.parseForum(result);
                // The parsed page is applied after a 1000 ms delay through a Handler created on
                // this thread, so the refresh indicator stays visible at least that long after the
                // response.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPullRefreshListView.onRefreshComplete();
                        // Calls the ForumCollect overload, which replaces the list only when the
                        // page has items.
                        refreshForumList(firstPageCollect);
                    }
                },1000);
            }

            @Override
            public void callBack(String content) {
                super.callBack(content);
                // The raw response text passed to callBack is stored under "cache_index" in the
                // "user_info" store.
                FishStock.getInstance(getActivity(),"user_info").set("cache_index",content);
            }

            @Override
            public void error(VolleyError volleyError) {
                mPullRefreshListView.onRefreshComplete();
            }
        });


    }








    private void checkIsAgent(){
        user = Global.curr.getUser(true);
        Log.i("FishView","checkIsAgent uid "+user.uid+", agentId "+user.agentId);
        // Both ids must be positive; for example uid 12 with agentId 0 hides the icon.
        if(user.uid>0 && user.agentId>0 ){
            iconMallAgent.setVisibility(View.VISIBLE);
        }else {
            iconMallAgent.setVisibility(View.GONE);
        }
    }

    private void addReceiver(){
        // On a repeat call the previous five receivers are unregistered first, so each action ends
        // up with one registration.
        if(userReceiver!=null){
            activity.unregisterReceiver(userReceiver);
            activity.unregisterReceiver(userPositionReceiver);
            activity.unregisterReceiver(citySelectReceiver);
            activity.unregisterReceiver(weatherGetReceiver);
            activity.unregisterReceiver(threadChangeReceiver);
        }
        userReceiver = new UserReceiver();
        IntentFilter intentFilterUser = new IntentFilter("com.diaoyu365.user.login");
        activity.registerReceiver(userReceiver,intentFilterUser);

        userPositionReceiver = new UserPositionReceiver();
        IntentFilter intentGetFilter = new IntentFilter("com.diaoyu365.com.position.get");
        activity.registerReceiver(userPositionReceiver,intentGetFilter);

        IntentFilter intentFilter = new IntentFilter("com.diaoyu365.com.select.city");
        citySelectReceiver = new CitySelectReceiver();
        activity.registerReceiver(citySelectReceiver,intentFilter);

        IntentFilter weatherFilter = new IntentFilter("com.diaoyu365.com.weather.init");
        weatherGetReceiver = new WeatherGetReceiver();
        activity.registerReceiver(weatherGetReceiver,weatherFilter);

        threadChangeReceiver = new ThreadChangeReceiver(new OnCallBackListener() {
            @Override
            public void callBack() {
                // A thread change only redraws the list from the adapter's current collection; no
                // request is sent.
                forumListAdapter.notifyDataSetChanged();
            }
        });
        activity.registerReceiver(threadChangeReceiver,threadChangeReceiver.getFilter());

    }

    @Override
    public void onClick(View v) {
        // Only the three views given this listener in addEventListeners reach this switch; any
        // other id is ignored.
        switch (v.getId()){
            case R.id.select_city:
                activity.startActivity(new Intent(activity, SelectCityActivity.class));
                break;
            case R.id.btn_search:
                showSearchDetail();
                break;
            case R.id.top_weather:
                activity.startActivity(new Intent(activity, WeatherActivity.class));
                break;
        }
    }

    private void showSearchDetail(){

        Intent intent = new Intent(activity, SearchActivity.class);
        activity.startActivity(intent);
    }



    private void refreshForumList(ForumCollect forumCollect){
        // An empty first page is ignored: the old items stay and currPage is unchanged.
        if(forumCollect.getList().size()>0) {
        currPage = 1;
        // The adapter's collection is cleared and refilled in place rather than replaced, so the
        // adapter keeps its reference.
        forumListAdapter.getForumCollect().getList().clear();
        for (ForumCollectItem item : forumCollect.getList()) {
            forumListAdapter.getForumCollect().addList(item);
        }
        forumListAdapter.notifyDataSetChanged();
        }
    }

    private void addFrorumToBottom(ForumCollect forumCollect){
        ArrayList<ForumCollectItem> forumList = forumCollect.getList();
        for(int i =0;i<forumList.size();i++){
            forumListAdapter.getForumCollect().addList(forumList.get(i));
        }
        // An empty page marks the end in the footer and leaves currPage as is, so a later
        // load-more asks for the same page again.
        if(forumList.size()>0) {
            forumListAdapter.notifyDataSetChanged();
            currPage++;
        }else{
            loadFootView.setLoadingEnd();
        }
    }


    class WeatherGetReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive before weather data is set change nothing.
            if(Global.data.weather!=null){
                Log.i("FishView","refresh weather image");
                ImageView weatherImg = (ImageView)homeView.findViewById(R.id.weather_img);
                Glide.with(getContext()).load(Global.data.weather.getGrayPic()).into(weatherImg);
                TextView txtWeather = (TextView)homeView.findViewById(R.id.weather_desc);
                txtWeather.setText(Global.data.weather.desc);


            }
        }
    }

    class CitySelectReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // Expects a Serializable "city" extra; the global position takes its name and
            // coordinates before the label is updated.
            City city = (City) intent.getExtras().getSerializable("city");
            Global.data.position.city = city.getName();
            Global.data.position.lont = city.lont;
            Global.data.position.lat = city.lat;
            btnSelectCity.setText(city.getName());
        }
    }

    public class UserPositionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Shows whatever city the global position holds when the broadcast arrives.
            btnSelectCity.setText(Global.data.position.city);
        }
    }


    public class UserReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("FishView","reveive login success main");
            // Success and logout are handled the same way, by rechecking the agent icon and
            // reloading page one; other action values fall through the switch and do nothing.
            String action = intent.getStringExtra("action");
            switch(action){
                case "com.diaoyu365.user.login.success":
                    checkIsAgent();
                    refreshForumList();
                    break;
                case "com.diaoyu365.user.loginout":
                    checkIsAgent();
                    refreshForumList();
                    break;
            }
        }}
}
