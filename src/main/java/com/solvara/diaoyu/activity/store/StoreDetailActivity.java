/*
 * Shows one tackle store's detail page, "渔具店详情", from a StoreCollectItem passed in the launching
 * Intent under "store". initializationView reads that item, then makes two GET requests: one for
 * the full store record, which replaces the item and fills the header, images, ratings, replies
 * and phone rows, and one for nearby stores, which are appended below. Follow, like, reply and
 * report each call isLogin() before posting to the server or opening another screen. Report
 * continues in onActivityResult, which is where the reason the user picked comes back. Map,
 * nearby-list, reply-list and dialer actions start other activities using the current item's id
 * and coordinates.
 */
package com.solvara.diaoyu.activity.store;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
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
import com.solvara.diaoyu.activity.diao.DiaoListActivity;
import com.solvara.diaoyu.activity.diao.ReplyListActivity;
import com.solvara.diaoyu.activity.forum.ReplyActivity;
import com.solvara.diaoyu.activity.store.select.SelectStoreFeedbackActivity;
import com.solvara.diaoyu.collect.StoreCollect;
import com.solvara.diaoyu.collect.item.StoreCollectItem;
import com.solvara.diaoyu.collect.message.ReplyCollectItem;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;
import com.solvara.diaoyu.parse.Parse;
import com.solvara.diaoyu.view.adapter.diao.ImageListAdapter;
import com.solvara.diaoyu.view.item.reply.ReplyViewHolder;
import com.solvara.diaoyu.view.item.store.StoreViewItemHolder;
import com.solvara.diaoyu.view.item.store.TelephoneViewItem;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreDetailActivity extends BaseActivity implements View.OnClickListener {
    private RatingBar startLevel;
    private ImageView imgDiaodian;
    private GridView gvImageList;
    private TextView tvDiaoTitle;
    private TextView tvDiaoPrice;
    private TextView tvDiaoDesc;
    private TextView tvDiaoAddress;
    private TextView tvReplyNum;
    private TextView txtReplyDesc;
    private TextView tvReplyNoMsg;
    private LinearLayout diaoDianContainer;
    private LinearLayout replyContainer;
    private LinearLayout telephoneContainer;
    private View btnDiaodianNearyby;
    private User user;
    private LinearLayout llReplyList;
    private ImageListAdapter imageListAdapter;
    private TextView btnFeedback;
    private TextView btnReply;
    private TextView btnFollow;
    private TextView btnLike;
    private View llFeedback;
    private View llReply;
    private View llLike;
    private View llFollow;
    /**
     * Starts as the item deserialized from the Intent and is replaced by the server's parsed
     * record in loadDiaoDian. Every later click handler reads whichever object is current at that
     * moment.
     */
    private StoreCollectItem storeCollectItem;

    @Override
    protected void initializationView(Bundle savedInstanceState) {
        // The order of the following calls matters. Views must be bound before listeners are
        // attached. getData must fill storeCollectItem before loadData reads its id and
        // coordinates, and user must be set before any URL is built from user.uid.
        super.initializationView(savedInstanceState);
        setContentView(R.layout.activity_store_detail);
        user = Global.curr.getUser(true);
        initView();
        addEventListeners();
        getData();
        showLoading();
        loadData();
        setTitle("渔具店详情");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * llFollow and btnFollow are looked up with the same id, so both fields refer to one view, and
     * the same holds for the reply, like and feedback pairs.
     */
    private void initView() {
        imgDiaodian = (ImageView) findViewById(R.id.diaodian_firstpic);
        tvDiaoTitle = (TextView) findViewById(R.id.diaodian_title);
        tvDiaoPrice = (TextView) findViewById(R.id.diaodian_price);
        tvDiaoDesc = (TextView) findViewById(R.id.diaodian_desc);
        tvDiaoAddress = (TextView) findViewById(R.id.diaodian_address);
        startLevel = (RatingBar) findViewById(R.id.start_level);
        gvImageList = (GridView) findViewById(R.id.diaodian_image_list);
        replyContainer = (LinearLayout) findViewById(R.id.reply_container);
        llReplyList = (LinearLayout) findViewById(R.id.ll_reply_list);
        tvReplyNum = (TextView) findViewById(R.id.reply_num);
        txtReplyDesc = (TextView) findViewById(R.id.reply_num_desc);
        diaoDianContainer = (LinearLayout) findViewById(R.id.diaodian_container);
        btnDiaodianNearyby = findViewById(R.id.btn_diaodian_neary);
        llFollow = findViewById(R.id.btn_follow);
        llReply = findViewById(R.id.btn_reply);
        llLike = findViewById(R.id.btn_like);
        llFeedback = findViewById(R.id.btn_feedback);
        btnFollow = (TextView) findViewById(R.id.btn_follow);
        btnReply = (TextView) findViewById(R.id.btn_reply);
        btnLike = (TextView) findViewById(R.id.btn_like);
        btnFeedback = (TextView) findViewById(R.id.btn_feedback);
        tvReplyNoMsg = (TextView) findViewById(R.id.reply_no_message);
        telephoneContainer = (LinearLayout) findViewById(R.id.telphone_container);
    }

    /**
     * Runs only from the detail request's callback, after storeCollectItem has been replaced by
     * the parsed server record. It fills the text, the rating, the first picture through Glide,
     * the image grid, and the reply and phone sections.
     */
    private void showDetail() {
        tvDiaoTitle.setText(storeCollectItem.title);
        tvDiaoDesc.setText(storeCollectItem.desc);
        tvDiaoAddress.setText(storeCollectItem.address);
        // This second setText on tvDiaoDesc replaces the desc text set a few lines above, so the
        // view ends up showing content.
        tvDiaoDesc.setText(storeCollectItem.content);
        startLevel.setRating(storeCollectItem.startLeve);
        // The reply count appears in two places. For example, replyNum 3 gives "3条评论" here and
        // "(3条评论)" in tvReplyNum.
        txtReplyDesc.setText(storeCollectItem.replyNum + "条评论");
        Glide.with(getApplicationContext()).load(storeCollectItem.pic).placeholder(R.drawable.bg_default_place).into(imgDiaodian);
        imageListAdapter = new ImageListAdapter(getApplicationContext(), storeCollectItem.getImages());
        imageListAdapter.setAllImages(storeCollectItem.getImages());
        gvImageList.setAdapter(imageListAdapter);
        tvReplyNum.setText("(" + storeCollectItem.replyNum + "条评论)");
        // The "no message" view is hidden only when there is at least one reply. With zero replies
        // it keeps the visibility the layout gave it.
        if (storeCollectItem.replyNum > 0) {
            tvReplyNoMsg.setVisibility(View.GONE);
        }
        refreshFollowView();
        refreshLikeView();
        showReplyView();
        showTelephoneList(storeCollectItem.telephoneList);
    }

    /**
     * Adds one TelephoneViewItem per number and passes this activity to each row. The rows go
     * after any views already in telephoneContainer. An empty list adds nothing.
     */
    private void showTelephoneList(ArrayList<String> arrayList) {
        if (arrayList.size() > 0) {
            for (int i = 0; i < arrayList.size(); i++) {
                TelephoneViewItem viteItem = new TelephoneViewItem(getApplicationContext());
                viteItem.setTelephone(this, arrayList.get(i));
                telephoneContainer.addView(viteItem);
            }
        }
    }

    /**
     * Only ever switches to the active eye icon. When isFollow is false, the button keeps the
     * drawable from the layout.
     */
    private void refreshFollowView() {
        if (storeCollectItem.isFollow){
            Drawable leftDrawable = getResources().getDrawable(R.drawable.icon_eye_active);
            // setCompoundDrawables draws the drawable at its current bounds, so the bounds are set
            // to the drawable's minimum size first. Without this, the icon would have empty bounds
            // and would not appear.
            leftDrawable.setBounds(0, 0,  leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
            btnFollow.setCompoundDrawables(leftDrawable, null, null, null);
        }
    }

    /**
     * Works the same way as refreshFollowView, but with the active support icon and the isLike
     * flag.
     */
    private void refreshLikeView() {
        if (storeCollectItem.isLike){
            Drawable leftDrawable = getResources().getDrawable(R.drawable.icon_support_active);
            leftDrawable.setBounds(0, 0,  leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
            btnLike.setCompoundDrawables(leftDrawable, null, null, null);
        }
    }

    private void addEventListeners() {
        btnDiaodianNearyby.setOnClickListener(this);
        llReplyList.setOnClickListener(this);
        tvDiaoAddress.setOnClickListener(this);
        llFollow.setOnClickListener(this);
        llReply.setOnClickListener(this);
        llLike.setOnClickListener(this);
        llFeedback.setOnClickListener(this);
    }

    /**
     * Any result other than RESULT_CANCELED for request 120, which onFeedbackClick starts, goes to
     * onSelectFeedback. Results for request 2000 from onReplyClick go only to the base class.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case 120:
                    onSelectFeedback(data);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.diaodian_address:
                showMap();
                break;
            case R.id.ll_reply_list:
                showReplyList();
                break;
            case R.id.btn_diaodian_neary:
                showNearyDiaoDian();
                break;
            case R.id.ll_follow:
            case R.id.btn_follow:
                onFollowClick();
                break;
            case R.id.ll_reply:
            case R.id.btn_reply:
                onReplyClick();
                break;
            case R.id.ll_like:
            case R.id.btn_like:
                onLikeClick();
                break;
            case R.id.ll_feedback:
            case R.id.btn_feedback:
                onFeedbackClick();
                break;
            case R.id.diaodian_tel:
                showCallTel();
                break;
        }
    }

    //关注
    private void onFollowClick() {
        if (isLogin()) {
            User user = Global.curr.getLoggedInUser();
            HashMap<String, String> para = new HashMap<String, String>();
            para.put("uid", user.uid + "");
            para.put("type", "6");
            para.put("id", storeCollectItem.id + "");
            para.put("title", storeCollectItem.title);
            ServerHttp.getInstance().sendPost("https://www.fishing-app.example/api/fav/add.html", para, new ServerCallback() {
                @Override
                public void success(JSONObject result) {
                    try {
                        int code = result.getInt("retisok");
                        String message = result.getString("retmessage");
                        // A retisok of 0 means the server refused, and its retmessage is shown.
                        // Any other value marks the item as followed and updates the icon. A
                        // missing field throws JSONException, which is only printed.
                        if (code == 0) {
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                        } else {
                            storeCollectItem.isFollow = true;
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

    //点赞
    private void onLikeClick() {
        // Like mirrors follow: it posts to addLike with replyid "0". On a nonzero retisok it sets
        // isLike, shows the like_success_message string and refreshes the icon.
        if (isLogin()) {
            User user = Global.curr.getLoggedInUser();
            HashMap<String, String> para = new HashMap<String, String>();
            para.put("uid", user.uid + "");
            para.put("type", "6");
            para.put("id", storeCollectItem.id + "");
            para.put("replyid", "0");
            ServerHttp.getInstance().sendPost("https://www.fishing-app.example/api/feed/addLike.html", para, new ServerCallback() {
                @Override
                public void success(JSONObject result) {
                    try {
                        int code = result.getInt("retisok");
                        if (code == 0) {
                            String message = result.getString("retmessage");
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                        } else {
                            storeCollectItem.isLike = true;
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

    //回复
    private void onReplyClick() {
        // Opens ReplyActivity with the store id as "tid", replyId "0" and type "6", all sent as
        // strings. Request code 2000 is not matched in onActivityResult.
        if (isLogin()) {
            Bundle info = new Bundle();
            info.putString("tid", "" + storeCollectItem.id);
            info.putString("replyId", "0");
            info.putString("type", "6");
            Intent intent = new Intent(getApplicationContext(), ReplyActivity.class);
            intent.putExtras(info);
            startActivityForResult(intent, 2000);
        }
    }

    //举报
    private void onFeedbackClick() {
        // Only picks a reason. The report itself is sent from onSelectFeedback once the picker
        // returns a result for request 120.
        if (isLogin()) {
            Intent intent = new Intent(this, SelectStoreFeedbackActivity.class);
            startActivityForResult(intent, 120);
        }
    }

    //提交举报
    private void onSelectFeedback(Intent data) {
        // The reason comes back in the "select" extra and is appended to the query string as it
        // is. This method uses the user field read at startup, not getLoggedInUser().
        String msg = data.getStringExtra("select");
        showProgressDialog();
        ServerHttp.getInstance().sendGet("https://www.fishing-app.example/api/feedback/add.html" + "?uid=" + user.uid + "&tid=" + storeCollectItem.id + "&type=6&msg=" + msg, new ServerCallback() {
            @Override
            public void success(JSONObject result) {
                super.success(result);
                // The progress dialog is hidden before parsing, so it goes away even if the JSON
                // read fails.
                hideProgressDialog();
                try {
                    // The result code is read but not acted on. The server's retmessage is toasted
                    // whether it reports success or failure.
                    result.getInt("retisok");
                    String msg = result.getString("retmessage");
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Passes the store's coordinates to DiaoListActivity as they are stored, with longitude under
     * the key "lont".
     */
    private void showNearyDiaoDian() {
        Intent intent = new Intent(this, DiaoListActivity.class);
        intent.putExtra("lont", storeCollectItem.lng);
        intent.putExtra("lat", storeCollectItem.lat);
        startActivity(intent);
    }

    private void showReplyList() {
        Intent intent = new Intent(this, ReplyListActivity.class);
        // Passes the id and the type as an int, unlike the string "6" used in the request
        // parameters above.
        intent.putExtra("id", storeCollectItem.id);
        intent.putExtra("type", 6);
        startActivity(intent);
    }

    private void showCallTel() {
        // Nothing is dialed until the positive button is pressed. The negative button's listener
        // is empty, so it only closes the dialog.
        new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setTitle("确认拨打？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ACTION_CALL places the call directly rather than opening the dialer, so
                        // it needs the CALL_PHONE permission.
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        Uri data = Uri.parse("tel:" +  storeCollectItem.tel);
                        intent.setData(data);
                        startActivity(intent);
                    }
                }).setNegativeButton("返回", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }

    /**
     * The map screen gets float coordinates. Float.parseFloat throws if lat or lng is null or not
     * numeric, and startActivity is then never reached.
     */
    private void showMap() {
        Intent intent = new Intent(this, BaiduMapActivity.class);
        intent.putExtra("action", 301);
        intent.putExtra("title", storeCollectItem.title);
        intent.putExtra("lat", Float.parseFloat(storeCollectItem.lat));
        intent.putExtra("lng", Float.parseFloat(storeCollectItem.lng));
        startActivity(intent);
    }

    /**
     * Assumes the launching Intent has extras holding a Serializable StoreCollectItem under
     * "store". If there are no extras, getExtras returns null and the next line throws.
     */
    private void getData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        storeCollectItem = (StoreCollectItem) bundle.getSerializable("store");
    }

    private void loadData() {
        // If the "store" extra was missing or was not this type, no request is sent and the
        // loading state shown just before is never hidden.
        if (storeCollectItem != null) {
            loadDiaoDian();
            loadNearyDiaoDian();
        }
    }

    private void loadDiaoDian() {
        // Asks for the full record using the id that came with the Intent. Only this callback
        // calls hideLoading, and it does so even when parsing throws.
        ServerHttp.getInstance().sendGet("https://www.fishing-app.example/api/store/detail.html" + "?uid=" + user.uid + "&id=" + storeCollectItem.id, new ServerCallback() {
            @Override
            public void success(JSONObject result) {
                super.success(result);
                try {
                    // Replacing the field here means every later click handler works on the
                    // server's record, not on the one from the Intent.
                    storeCollectItem = Parse.parseStoreItem(result);
                    showDetail();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                hideLoading();
            }
        });
    }

    private void loadNearyDiaoDian() {
        // Sent right after the detail request, without waiting for it. getQueryStr therefore reads
        // the coordinates and id of the item that came with the Intent.
        ServerHttp.getInstance().sendGet("https://www.fishing-app.example/api/store.html" + getQueryStr(), new ServerCallback() {
            @Override
            public void success(JSONObject result) {
                super.success(result);
                // parseStore may return null, in which case nothing is added. Otherwise each
                // parsed store is appended to diaoDianContainer in list order.
                StoreCollect storeCollect = Parse.parseStore(result);
                if (storeCollect != null) {
                    for (int i = 0; i < storeCollect.getList().size(); i++) {
                        showDiaoDianViewItem(storeCollect.getList().get(i));
                    }
                }
            }
        });
    }

    /**
     * Adds one row per reply in list order. The method runs from showDetail, which is called only
     * from the detail response.
     */
    private void showReplyView() {
        for (int i = 0; i < storeCollectItem.getReplys().size(); i++) {
            showReplyViewItem(storeCollectItem.getReplys().get(i));
        }
    }

    private void showReplyViewItem(ReplyCollectItem replyCollectItem) {
        // Inflating with a null parent means layout_* attributes on the item's root view are not
        // applied when it is added to replyContainer.
        View replyView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.include_reply_item, null);
        ReplyViewHolder holder = new ReplyViewHolder(getApplicationContext(), replyView);
        holder.showReply(replyCollectItem);
        replyContainer.addView(replyView);
    }

    /**
     * The parameter hides the storeCollectItem field, so each row shows the nearby store passed
     * in, not the current one.
     */
    private void showDiaoDianViewItem(StoreCollectItem storeCollectItem) {
        View convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.include_diao_item, null);
        StoreViewItemHolder holder = new StoreViewItemHolder(convertView,getApplicationContext());
        holder.show(storeCollectItem);
        diaoDianContainer.addView(convertView);
    }

    private String getQueryStr() {
        // For example, uid 5, lng "120.1", lat "30.2" and id 9 give
        // "?uid=5&longt=120.1&lat=30.2&perpage=4&pagenum=1&filter_id=9". That asks for the first
        // page of at most four stores, with the current store's id sent as filter_id.
        return "?uid=" + user.uid + "&longt=" + storeCollectItem.lng + "&lat=" + storeCollectItem.lat + "&perpage=4&pagenum=1&filter_id=" + storeCollectItem.id;
    }
}
