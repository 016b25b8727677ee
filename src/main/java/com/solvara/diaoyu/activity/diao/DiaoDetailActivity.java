/*
 * Shows the details of one DiaoDianCollectItem passed in the launching Intent under "diao", then
 * fetches that item's full record from the server and builds the screen from the reply.
 * initializationView runs a fixed sequence: bind views, register click listeners, read the Intent
 * item, show the loading state and start the detail request. The detail callback replaces the
 * item, starts the nearby-list request and fills every view through showDetail. The item field is
 * state shared by all click handlers, so follow, like, reply, map and call act on the server's
 * version once it has loaded. Follow, like and feedback send requests to the server and report its
 * reply in a Toast.
 */
package com.solvara.diaoyu.activity.diao;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.solvara.diaoyu.BaseActivity;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.activity.BaiduMapActivity;
import com.solvara.diaoyu.activity.diao.select.SelectDiaoFeedbackActivity;
import com.solvara.diaoyu.activity.forum.ReplyActivity;
import com.solvara.diaoyu.collect.DiaoDianCollect;
import com.solvara.diaoyu.collect.item.DiaoDianCollectItem;
import com.solvara.diaoyu.collect.message.ReplyCollectItem;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;
import com.solvara.diaoyu.parse.Parse;
import com.solvara.diaoyu.view.adapter.diao.ImageListAdapter;
import com.solvara.diaoyu.view.item.diao.DiaoDianViewItemHolder;
import com.solvara.diaoyu.view.item.reply.ReplyViewHolder;
import com.solvara.diaoyu.view.item.store.TelephoneViewItem;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener: onClick routes each registered view to a handler by view id.
 */
public class DiaoDetailActivity extends BaseActivity implements View.OnClickListener {

    private ImageView imgDiaodian;
    private TextView tvDiaoTitle;
    private TextView tvDiaoPrice;
    private TextView tvDiaoDesc;
    private TextView tvDiaoAddress;
    private TextView tvDiaoTel;

    private RatingBar startLevel;
    private GridView gvImageList;
    private LinearLayout replyContainer;
    private TextView tvReplyNum;
    private LinearLayout llReplyList;
    private TextView txtReplyDesc;

    /**
     * Holds the item on screen: first the deserialized Intent extra, then the parsed server detail
     * from loadDiaoDian. Handlers read its id, title, coordinates and telephone from here, and the
     * follow and like callbacks set isFollow and isLike on it.
     */
    private DiaoDianCollectItem diaoDianCollectItem;
    private LinearLayout diaoDianContainer;
    private View btnDiaodianNearyby;

    private TextView btnFollow;
    private TextView btnReply;
    private TextView btnLike;
    private TextView btnFeedback;

    private LinearLayout telephoneContainer;

    private View llFollow;
    private View llReply;
    private View llLike;
    private View llFeedback;

    private ImageListAdapter imageListAdapter;

    /**
     * Read once at startup. Its uid goes into the detail, nearby-list and feedback query strings.
     * Follow and like instead take the uid from getLoggedInUser at the moment of the click.
     */
    private User user;

    private TextView tvReplyNoMsg;

    @Override
    protected void initializationView(Bundle savedInstanceState) {
        super.initializationView(savedInstanceState);
        setContentView(R.layout.activity_diaodian_detail);
        user = Global.curr.getUser(true);
        initView();
        addEventListeners();
        // getData must run before loadData, because loadData only sends the detail request when
        // the Intent item is non-null. The loading state shown next stays up until the detail
        // callback calls hideLoading.
        getData();
        showLoading();
        loadData();

        setTitle("钓点详情");
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    private void initView(){
        imgDiaodian = (ImageView)findViewById(R.id.diaodian_firstpic);
        tvDiaoTitle = (TextView)findViewById(R.id.diaodian_title);
        tvDiaoPrice = (TextView)findViewById(R.id.diaodian_price);
        tvDiaoDesc = (TextView)findViewById(R.id.diaodian_desc);
        tvDiaoAddress = (TextView)findViewById(R.id.diaodian_address);
        startLevel = (RatingBar)findViewById(R.id.start_level);
        gvImageList = (GridView)findViewById(R.id.diaodian_image_list);
        replyContainer = (LinearLayout)findViewById(R.id.reply_container);
        llReplyList = (LinearLayout)findViewById(R.id.ll_reply_list);
        tvReplyNum = (TextView)findViewById(R.id.reply_num);
        txtReplyDesc = (TextView)findViewById(R.id.reply_num_desc);
        diaoDianContainer = (LinearLayout)findViewById(R.id.diaodian_container);
        btnDiaodianNearyby = findViewById(R.id.btn_diaodian_neary);
        // Each ll and btn pair is looked up with the same id, such as btn_follow, so both fields
        // in a pair refer to one view.
        llFollow = findViewById(R.id.btn_follow);
        llReply = findViewById(R.id.btn_reply);
        llLike = findViewById(R.id.btn_like);
        llFeedback = findViewById(R.id.btn_feedback);

        btnFollow = (TextView)findViewById(R.id.btn_follow);
        btnReply = (TextView)findViewById(R.id.btn_reply);
        btnLike = (TextView)findViewById(R.id.btn_like);
        btnFeedback = (TextView)findViewById(R.id.btn_feedback);

        tvReplyNoMsg = (TextView)findViewById(R.id.reply_no_message);
        telephoneContainer = (LinearLayout) findViewById(R.id.telphone_container);
    }

    private void showDetail(){

        tvDiaoTitle.setText(diaoDianCollectItem.title);
        tvDiaoPrice.setText(diaoDianCollectItem.paytype);
        tvDiaoDesc.setText(diaoDianCollectItem.desc);
        tvDiaoAddress.setText(diaoDianCollectItem.address);
        tvDiaoDesc.setText(diaoDianCollectItem.content);
        //设置评分级别
        startLevel.setRating(diaoDianCollectItem.startLeve);

        // Both reply labels are built from the same replyNum. For example, a count of 3 gives
        // "3条评论" here and "(3条评论)" in tvReplyNum below.
        txtReplyDesc.setText(""+ diaoDianCollectItem.replyNum + "条评论");

        Glide.with(getApplicationContext()).load(diaoDianCollectItem.pic)
                .placeholder(R.drawable.bg_default_place).into(imgDiaodian);

        // A new adapter is built from the item's image list each time showDetail runs, replacing
        // any earlier one on the grid.
        imageListAdapter = new ImageListAdapter(getApplicationContext(), diaoDianCollectItem.getImages());
        imageListAdapter.setAllImages(diaoDianCollectItem.getImages());
        gvImageList.setAdapter(imageListAdapter);

        tvReplyNum.setText("("+diaoDianCollectItem.replyNum+"条评论)");

        // The no-reply message is hidden only when the count is positive. With zero it keeps
        // whatever visibility the layout gives it.
        if (diaoDianCollectItem.replyNum > 0){
            tvReplyNoMsg.setVisibility(View.GONE);
        }

        // These refreshes only switch to the active icon. A false flag leaves the layout's default
        // icon in place.
        refreshFollowView();

        refreshLikeView();


        showReplyView();

        showTelephoneList(diaoDianCollectItem.telephoneList);
    }

    /**
     * Appends one TelephoneViewItem per number, in list order, to telephoneContainer without
     * clearing it first. An empty list adds nothing, and the list must be non-null because size()
     * is called on it.
     */
    private void showTelephoneList(ArrayList<String> telephoneList) {
        if (telephoneList.size() > 0){
            for (int i = 0; i < telephoneList.size(); i++) {
                TelephoneViewItem viteItem = new TelephoneViewItem(getApplicationContext());
                viteItem.setTelephone(this, telephoneList.get(i));
                telephoneContainer.addView(viteItem);
            }
        }
    }

    private void refreshFollowView(){
        Log.i("FishViewLoad", "is follor " + diaoDianCollectItem.isFollow);
        //已经关注
        if (diaoDianCollectItem.isFollow){
            Drawable drawable = getResources().getDrawable(R.drawable.icon_eye_active);
            // setCompoundDrawables draws a drawable at its own bounds, so the bounds are set to
            // the drawable's minimum size first; without this the icon would have no size to draw
            // at.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            btnFollow.setCompoundDrawables(drawable, null, null, null);
        }
    }

    private void refreshLikeView(){
        //已经点赞
        if (diaoDianCollectItem.isLike){
            Drawable drawable = getResources().getDrawable(R.drawable.icon_support_active);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            btnLike.setCompoundDrawables(drawable, null, null, null);
        }
    }

    private void addEventListeners(){
        btnDiaodianNearyby.setOnClickListener(this);
        llReplyList.setOnClickListener(this);
        tvDiaoAddress.setOnClickListener(this);

        llFollow.setOnClickListener(this);
        llReply.setOnClickListener(this);
        llLike.setOnClickListener(this);
        llFeedback.setOnClickListener(this);
    }

    /**
     * Only request code 120, from onFeedbackClick, is acted on. The 2000 result from ReplyActivity
     * falls through the switch.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result returns here, so onSelectFeedback is only reached with a non-cancel
        // result code and never for a cancelled selection.
        if (resultCode == RESULT_CANCELED) return;
        switch (requestCode){
            case 120:
                onSelectFeedback(data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Several ids share one handler. Only the views registered in addEventListeners send
        // clicks here.
        switch (v.getId()){
            case R.id.btn_follow:
            case R.id.ll_follow:
                onFollowClick();
                break;
            case R.id.btn_like:
            case R.id.ll_like:
                onLikeClick();
                break;
            case R.id.btn_reply:
            case R.id.ll_reply:
                onReplyClick();
                break;
            case R.id.btn_feedback:
            case R.id.ll_feedback:
                onFeedbackClick();
                break;
            case R.id.btn_diaodian_neary:
                showNearyDiaoDian();
                break;
            case R.id.ll_reply_list:
                showReplyList();
                break;
            case R.id.diaodian_address:
                showMap();
                break;
            case R.id.diaodian_tel:
                showCallTel();
                break;
        }
    }

    /**
     * Runs only when isLogin() returns true. Posts a favourite request with type "2", the item id
     * and its title, using the uid of the user logged in at click time.
     */
    private void onFollowClick(){
        if (isLogin()){
            User curr = Global.curr.getLoggedInUser();
            HashMap<String, String> para = new HashMap<>();
            para.put("uid", curr.uid+"");
            para.put("type", "2");
            para.put("id", diaoDianCollectItem.id+"");
            para.put("title", diaoDianCollectItem.title);
            ServerHttp.getInstance().sendPost("https://www.angler-site.example/api/fav/add.html", para, new ServerCallback(){
                @Override
                public void success(JSONObject result) {
                    try {
                        // A retisok of 0 shows the server's message and changes nothing. Any other
                        // value marks the item as followed and swaps in the active icon. A reply
                        // missing either key throws JSONException, which is printed, and the state
                        // stays as it was.
                        int code = result.getInt("retisok");
                        String message = result.getString("retmessage");
                        if(code == 0){
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                        }else{
                            diaoDianCollectItem.isFollow = true;
                            Toast.makeText(getApplicationContext(), "关注成功", Toast.LENGTH_SHORT).show();
                            refreshFollowView();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Same flow as onFollowClick, posted to the like endpoint with replyid "0". On success it sets
     * isLike and shows the like_success_message string.
     */
    private void onLikeClick(){
        if (isLogin()){
            User curr = Global.curr.getLoggedInUser();
            HashMap<String, String> para = new HashMap<>();
            para.put("uid", curr.uid+"");
            para.put("type", "2");
            para.put("id", diaoDianCollectItem.id+"");
            para.put("replyid", "0");
            ServerHttp.getInstance().sendPost("https://www.angler-site.example/api/feed/addLike.html", para, new ServerCallback(){
                @Override
                public void success(JSONObject result) {
                    try {
                        int code = result.getInt("retisok");
                        if(code == 0){
                            // retmessage is read only on the failure path, so a success reply does
                            // not need to carry it.
                            String message = result.getString("retmessage");
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                        }else{
                            diaoDianCollectItem.isLike = true;
                            Toast.makeText(getApplicationContext(), R.string.like_success_message, Toast.LENGTH_SHORT).show();
                            refreshLikeView();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Opens ReplyActivity for the item when isLogin() returns true. All extras are strings, and
     * type "2" matches the type used by the follow, like and feedback requests.
     */
    private void onReplyClick(){
        if (isLogin()){
            Bundle info = new Bundle();
            info.putString("tid", "" + diaoDianCollectItem.id);
            info.putString("replyId", "0");
            info.putString("type", "2");

            Intent intent = new Intent(getApplicationContext(), ReplyActivity.class);
            intent.putExtras(info);
            startActivityForResult(intent, 2000);
        }
    }

    private void onFeedbackClick(){
        if (isLogin()){
            Intent intent = new Intent(this, SelectDiaoFeedbackActivity.class);
            startActivityForResult(intent, 120);
        }
    }

    /**
     * Takes the "select" extra returned by SelectDiaoFeedbackActivity and appends it as msg to a
     * GET query with the uid, item id and type 2. The progress dialog is shown before the request
     * and hidden first in the success callback. The server's retmessage is shown whatever retisok
     * holds.
     */
    private void onSelectFeedback(Intent data){
        String msg = data.getStringExtra("select");
        showProgressDialog();
        ServerHttp.getInstance().sendGet("https://www.angler-site.example/api/feedback/add.html?uid="
                +user.uid+"&tid="+diaoDianCollectItem.id+"&type=2&msg=" + msg, new ServerCallback(){
            @Override
            public void success(JSONObject result) {
                super.success(result);
                hideProgressDialog();
                try {
                    int code = result.getInt("retisok");
                    String msg = result.getString("retmessage");
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Passes the item's lng under the key "lont" and its lat under "lat", unchanged, to
     * DiaoListActivity.
     */
    private void showNearyDiaoDian(){
        Intent intent = new Intent(this, DiaoListActivity.class);
        intent.putExtra("lont", diaoDianCollectItem.lng);
        intent.putExtra("lat", diaoDianCollectItem.lat);
        startActivity(intent);
    }

    /**
     * Opens the full reply list for this item, sending the id and type 2 as an int, unlike the
     * string "2" given to ReplyActivity.
     */
    private void showReplyList(){
        Intent intent = new Intent(this, ReplyListActivity.class);
        intent.putExtra("id", diaoDianCollectItem.id);
        intent.putExtra("type", 2);
        startActivity(intent);
    }

    /**
     * Asks for confirmation before calling. ACTION_CALL dials a tel: URI built from the item's tel
     * directly, which Android allows only with the CALL_PHONE permission. The negative button's
     * empty listener just lets the dialog close.
     */
    private void showCallTel() {
        new AlertDialog.Builder(this, 5)
                .setTitle("确认拨打？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        Uri data = Uri.parse("tel:" + diaoDianCollectItem.tel);
                        intent.setData(data);
                        startActivity(intent);
                    }
                })
                .setNegativeButton("返回", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * lat and lng are parsed with Float.parseFloat before being passed. A value that is not
     * numeric throws NumberFormatException and no map opens. The action extra 301 and the title go
     * to BaiduMapActivity alongside them.
     */
    private void showMap(){
        Intent intent = new Intent(this, BaiduMapActivity.class);
        intent.putExtra("action", 301);
        intent.putExtra("title", diaoDianCollectItem.title);
        intent.putExtra("lat", Float.parseFloat(diaoDianCollectItem.lat));
        intent.putExtra("lng", Float.parseFloat(diaoDianCollectItem.lng));
        startActivity(intent);
    }

    /**
     * getExtras() must be non-null, and "diao" must hold a serialized DiaoDianCollectItem, or the
     * cast fails. A missing "diao" entry leaves the field null, so loadData sends no request.
     */
    private void getData(){
        Intent intent = getIntent();
        diaoDianCollectItem = (DiaoDianCollectItem) intent.getExtras().getSerializable("diao");
    }

    private void loadData(){
        if (diaoDianCollectItem != null){
            loadDiaoDian();
        }
    }

    /**
     * Requests the full record for the item's id, sending the current user's uid with it.
     */
    private void loadDiaoDian(){
        ServerHttp.getInstance().sendGet("https://www.angler-site.example/api/diaodian/detail.html?uid="+user.uid+"&id="+diaoDianCollectItem.id , new ServerCallback(){
            @Override
            public void success(JSONObject result) {
                super.success(result);
                try {
                    // The parsed reply replaces the Intent item before the next two calls, so the
                    // nearby query and every view use the server's coordinates and fields. If
                    // parsing throws, neither call runs.
                    diaoDianCollectItem = Parse.parseDiaoDianItem(result);

                    // The nearby request is asynchronous: it is sent here, and showDetail runs at
                    // once without waiting for its reply.
                    loadNearyDiaoDian();
                    showDetail();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // hideLoading sits outside the try block, so the loading state clears even when
                // parsing fails.
                hideLoading();
            }
        });
    }

    /**
     * Fills diaoDianContainer with the items returned for the query from getQueryStr. A null parse
     * result adds nothing, and each returned item is appended in list order.
     */
    private void loadNearyDiaoDian(){
        ServerHttp.getInstance().sendGet("https://www.angler-site.example/api/diaodian.html"+getQueryStr() , new ServerCallback(){
            @Override
            public void success(JSONObject result) {
                super.success(result);
                DiaoDianCollect diaoDianCollect = Parse.parseDiaoDian(result);
                if(diaoDianCollect != null){
                    for(int i=0;i<diaoDianCollect.getList().size();i++){
                        DiaoDianCollectItem item = (DiaoDianCollectItem) diaoDianCollect.getList().get(i);
                        showDiaoDianViewItem(item);
                    }
                }
            }
        });
    }

    /**
     * Appends one reply view per entry in the item's reply list, in order. Each entry is cast to
     * ReplyCollectItem, so the list must hold only that type.
     */
    private void showReplyView(){
        for (int i = 0; i< diaoDianCollectItem.getReplys().size(); i ++){
            ReplyCollectItem collectItem = (ReplyCollectItem) diaoDianCollectItem.getReplys().get(i);
            showReplyViewItem(collectItem);
        }
    }

    /**
     * The layout is inflated with no parent and then added, so the root view's layout attributes
     * from XML are not applied as layout params.
     */
    private void showReplyViewItem(ReplyCollectItem replyCollectItem){
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.include_reply_item, null);
        ReplyViewHolder viewHolder = new ReplyViewHolder(getApplicationContext(), view);
        viewHolder.showReply(replyCollectItem);
        replyContainer.addView(view);
    }

    /**
     * The parameter shadows the field of the same name, so this shows the nearby item that was
     * passed in, not the item on the detail screen.
     */
    private void showDiaoDianViewItem(DiaoDianCollectItem diaoDianCollectItem){
        View convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.include_diao_item, null);
        DiaoDianViewItemHolder holder = new DiaoDianViewItemHolder(getApplicationContext(), convertView);
        holder.show(diaoDianCollectItem);
        diaoDianContainer.addView(convertView);
    }

    /**
     * Builds the nearby-list query from the current item. For example, uid 7, lng 120.1, lat 30.2
     * and id 55 give "?uid=7&long=120.1&lat=30.2&perpage=4&pagenum=1&filter_id=55", asking for the
     * first page of at most 4 entries and passing the current id as filter_id.
     */
    private String getQueryStr(){
        String uid = "uid="+user.uid;
        String position = "long="+diaoDianCollectItem.lng+"&lat="+diaoDianCollectItem.lat;
        String pageInfo = "perpage=4&pagenum=1";
        String filter = "filter_id="+diaoDianCollectItem.id;
        String queryStr = "?"+uid+"&"+position+"&"+pageInfo+"&"+filter;

        return queryStr;
    }

}
