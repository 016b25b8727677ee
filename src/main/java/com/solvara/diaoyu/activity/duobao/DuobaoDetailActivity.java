/*
 * Detail screen for one duobao entry identified by an id. It takes the user and the id from saved
 * state or from the intent, wires the help and chat views to this activity's onClick, then
 * requests the detail over HTTP. On success it parses the item and two log lists, adds an image
 * slider to the banner and picks a status view from the status code, and for status 1 from the
 * coin type. The chat button opens a chat with a fixed support contact.
 */
package com.solvara.diaoyu.activity.duobao;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvara.diaoyu.BaseActivity;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.activity.user.ChatActivity;
import com.solvara.diaoyu.collect.duobao.DuobaoCollectItem;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.cusinterface.DuobaoStateInterface;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;
import com.solvara.diaoyu.parse.Parse;
import com.solvara.diaoyu.util.UrlUtil;
import com.solvara.diaoyu.util.Util;
import com.solvara.diaoyu.view.item.duobao.status.DuobaoCoinDoingState;
import com.solvara.diaoyu.view.item.duobao.status.DuobaoDoingState;
import com.solvara.diaoyu.view.item.duobao.status.DuobaoNoStartState;
import com.solvara.diaoyu.view.item.duobao.status.DuobaoPastState;
import com.solvara.diaoyu.view.item.duobao.status.DuobaoWaitState;
import com.solvara.diaoyu.view.util.ImageSlideView;

import org.json.JSONException;
import org.json.JSONObject;

public class DuobaoDetailActivity extends BaseActivity implements View.OnClickListener{

    private User user;
    private int duobaoId;
    private TextView txtTitle;
    private TextView txtDuobaoIndex;

    private DuobaoStateInterface duobaoState;
    private DuobaoCollectItem duobaoCollectItem;
    private ImageSlideView imageSlideView;
    private LinearLayout bannerLayout;
    private TextView txtDubaoHelp;
    private View bntDuobaoChat;

    @Override
    protected void initializationView(Bundle savedInstanceState) {
        super.initializationView(savedInstanceState);
        setContentView(R.layout.activity_duobao_detail);
        setTitle("详情");


        if(savedInstanceState != null){
            user = (User) savedInstanceState.get("user");
            duobaoId = savedInstanceState.getInt("duobao_id");
        }else{
            user = Global.curr.getUser(true);
            // Falls back to id 0 when the intent carries no "duobao_id" extra.
            duobaoId = getIntent().getIntExtra("duobao_id", 0);
        }

        initView();
        addEventListeners();
        loadDuobaoDetail();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("user", user);
        outState.putInt("duobao_id", duobaoId);
    }

    @Override
    public void onClick(View v) {
        // Only the chat and help ids are handled, matching the two views given this listener in
        // addEventListeners.
        switch (v.getId()){
            case R.id.btn_duobao_chat:
                sendChatToCus();
                break;
            case R.id.btn_duobao_help:
                openHelpView();
                break;
        }
    }

    private void sendChatToCus(){
        // This local User shadows the field; it is built with uid 3 and a fixed nickname and
        // passed as "friend", so the logged-in user is not touched.
        User user = new User();
        user.uid = 3;
        user.nickname = "示例app客服";

        Bundle bundle = new Bundle();
        bundle.putSerializable("friend", user);
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void openHelpView(){
        Util.openSpecialUrl(this, UrlUtil.cashDuobaoHelp());
    }

    private void initView(){
        bntDuobaoChat = findViewById(R.id.btn_duobao_chat);
        txtDubaoHelp = (TextView) findViewById(R.id.btn_duobao_help);
        txtTitle = (TextView) findViewById(R.id.title);
        txtDuobaoIndex = (TextView) findViewById(R.id.duobao_index);
        bannerLayout = (LinearLayout) findViewById(R.id.video_banner);
    }

    private void initDuobaoStatus(){
        //根据夺宝状态选择对应的状态视图
        switch (duobaoCollectItem.status){
            case 0:
                duobaoState = new DuobaoNoStartState();
                break;
            case 1:
                duobaoState = createDuobaoByCoinType();
                break;
            case 2:
                duobaoState = new DuobaoPastState();
                break;
            case 3:
                duobaoState = new DuobaoWaitState();
                break;
            // Unknown status codes get the same not-started view as status 0.
            default:
                duobaoState = new DuobaoNoStartState();
                break;
        }
        // The state view receives the activity through initState before it receives the item data.
        duobaoState.initState(this);
        duobaoState.setDuobaoDate(duobaoCollectItem);
    }

    private DuobaoStateInterface createDuobaoByCoinType(){
        DuobaoStateInterface dsi;
        // A coinType of 1 selects DuobaoDoingState; any other value, including 0, selects
        // DuobaoCoinDoingState.
        if (duobaoCollectItem.coinType == 1){
            Log.i("FishViewLoad","curr coin type " + duobaoCollectItem.coinType);
            dsi = new DuobaoDoingState();
        } else {
            dsi = new DuobaoCoinDoingState();
        }
        return dsi;
    }

    private void initImageSlide(){
        // A new slider is built on each showDuobaoDetail call and appended to the banner layout,
        // using the application context.
        imageSlideView = new ImageSlideView(getApplicationContext());
        imageSlideView.setData(duobaoCollectItem.picList);
        bannerLayout.addView(imageSlideView);
    }

    private void addEventListeners(){
        txtDubaoHelp.setOnClickListener(this);
        bntDuobaoChat.setOnClickListener(this);
    }

    private void loadDuobaoDetail(){
        // hideLoading is called only in the success callback, before parsing, so the loading view
        // also goes away when parsing fails.
        ServerHttp.getInstance().sendGet("https://www.app-server.example/api/business/lotteryDetail.html?uid=" + user.uid + "&id=" + duobaoId, new ServerCallback(){
            @Override
            public void success(JSONObject result) {
                super.success(result);
                hideLoading();
                try {
                    // The logs lists are read from the top-level result, not from the "duobao"
                    // object. If parsing throws, a short message is shown; loading is already hidden.
                    duobaoCollectItem = Parse.parseDuobaoItem(result.getJSONObject("duobao"));
                    duobaoCollectItem.logList = Parse.parseDuobaoLogList(result, "logs");
                    duobaoCollectItem.userLogList = Parse.parseDuobaoLogList(result, "user_logs");
                    showDuobaoDetail();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(DuobaoDetailActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void showDuobaoDetail(){
        // The slider and the status view are built before the title and index texts are set, all
        // from the freshly parsed item.
        initImageSlide();
        initDuobaoStatus();
        txtTitle.setText(duobaoCollectItem.title);
        txtDuobaoIndex.setText(duobaoCollectItem.index);
    }
}
