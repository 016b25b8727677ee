/*
 * Drives a screen for composing a short forum post made of a title, a body, picked photos and a
 * category, plus a block of capture attributes for category 11 that picker activities and a date
 * dialog fill in. Publishing validates the form, then uploads the images one at a time, each
 * upload's callback starting the next, and finally posts the text fields. tmpTid is sent with
 * every upload and with the post, which ties the files to the post. Meanwhile a Handler calls
 * saveForumTempContent every 120000 ms (two minutes) to save a local draft keyed by tmpSaveTid.
 * isSubmit pauses that saving while a post is being sent.
 */
package com.solvara.diaoyu.activity.forum;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.devspark.appmsg.AppMsg;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvara.diaoyu.BaseActivity;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.activity.forum.capture.SelectBaitActivity;
import com.solvara.diaoyu.activity.forum.capture.SelectFishActivity;
import com.solvara.diaoyu.activity.forum.capture.SelectFuncActivity;
import com.solvara.diaoyu.activity.forum.capture.SelectPoleActivity;
import com.solvara.diaoyu.collect.forum.ForumTempItem;
import com.solvara.diaoyu.collect.item.ForumCateCollectItem;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.db.ForumDbHelper;
import com.solvara.diaoyu.network.MultipartRequestParams;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;
import com.solvara.diaoyu.util.Util;
import com.solvara.diaoyu.view.adapter.ForumShortImageAdapter;
import com.solvara.diaoyu.view.item.forum.ForumFishingCaptureAttr;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for clicks on its own header, bottom-button, category and attribute views, and the
 * activity is also passed twice to the image adapter's constructor.
 */
public class ForumWriteShortActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Comes from Util.createTid, or from the saved "tmp_tid" after recreation, so a recreated
     * screen keeps sending the same id with its uploads and its post.
     */
    private int tmpTid;
    /**
     * Set from the "indexid" field of a successful post response.
     */
    private int tid;
    private boolean hasImage = true;
    /**
     * Zero means no category has been chosen, which blocks publishing; 11 shows the attribute
     * block and requires three images, and 12 switches the header to a fixed layout.
     */
    private int cateId = 0;

    private EditText etForumTitle;
    private EditText etForumContent;

    private TextView btnPublish;
    private Button btnBottomPublis;
    private ImageView btnInsertImage;

    private TextView cateTitle;

    private int arrIndex = 0;
    /**
     * Gets one type-2 ForumTempItem per image passed to addImageView; draft saving builds its own
     * list from the adapter instead.
     */
    private ArrayList<ForumTempItem> arrayList;

    private GridView imageListContainer;
    /**
     * Passed to the adapter at construction; at publish time it is replaced by the adapter's list
     * and used up as the upload queue.
     */
    private ArrayList<String> listImage;

    private ForumShortImageAdapter forumShortImageAdapter;

    //Current user
    private User user;

    //Progress Dialog
    private ProgressDialog mProgressDialog;

    //fishing capture attr
    private ForumFishingCaptureAttr forumFishingAttr;
    private LinearLayout forumFishingAtrContainer;

    private LinearLayout llSelectBait;
    private LinearLayout llSelectFish;
    private LinearLayout llSelectFunc;
    private LinearLayout llSelectPole;
    private LinearLayout llSelectTime;
    private View etBait;
    private View etFish;
    private View etFunc;
    private View etPole;
    private View etTime;

    //cache data
    private ForumDbHelper forumDbHelper;
    /**
     * Row id of the local draft, where 0 means no row exists yet. It starts from the "tmp_id"
     * extra and is overridden by the saved state.
     */
    private int tmpSaveTid = 0;
    /**
     * True from the moment commitForum sends until its response is handled; while it is set, the
     * periodic runnable neither saves nor reschedules and onSaveInstanceState skips saving.
     */
    private boolean isSubmit = false;
    private String captureAttrStr = "";

    //handler
    private Handler loopHandler = null;
    /**
     * Reposts itself after each save, so one chain of saves runs until a run finds isSubmit set or
     * the callbacks are removed.
     */
    private Runnable loopRunnable = null;

    @Override
    protected void initializationView(Bundle savedInstanceState) {
        super.initializationView(savedInstanceState);
        // The layout must be set before initView, because every findViewById there depends on it.
        setContentView(R.layout.activity_forum_write_short);

        arrayList = new ArrayList<ForumTempItem>();
        if (savedInstanceState != null) {
            tmpTid = savedInstanceState.getInt("tmp_tid",0);
        } else {
            tmpTid = Util.createTid();
        }
        listImage = new ArrayList<String>();

        user = Global.curr.getLoggedInUser();

        hideKeyword();

        initView();
        addEventListeners();

        // Reads "select_cate" from the launch intent so that the following attribute and header
        // checks see the resulting cateId.
        checkSelectCate();

        checkFishCaptureAttr();
        checkDiaoFriend();

        // Must exist before initCacheData or any draft save, since both go through it.
        forumDbHelper = new ForumDbHelper(getApplicationContext());

        tmpSaveTid = getIntent().getIntExtra("tmp_id",0);
        if (savedInstanceState != null) {
            tmpSaveTid = savedInstanceState.getInt("tmp_save_tid", tmpSaveTid);
        }
        // Without a draft id the category comes from the intent; with one, initCacheData restores
        // category, title, body, attributes and images from the stored row.
        if (tmpSaveTid == 0) {
            checkSelectCate();
        } else {
            initCacheData();
        }

        checkFishCaptureAttr();
        // Started last, after the form and any draft are loaded, so the first save two minutes
        // later sees the restored content.
        startLoopSaveContent();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        switch ( keyCode ) {
            // The back key is consumed (true is returned) so the default finish does not bypass
            // the save-draft prompt.
            case KeyEvent.KEYCODE_BACK: {
                backClickEvent();

                result = true;
                break;
            }
            default: {
                result = super.onKeyDown(keyCode, event);
                break;
            }
        }

        return result;
    }

    @Override
    protected void onDestroy() {
        if (isInit) {
            // Removing the pending runnable stops a draft save from running after the activity is
            // gone.
            loopHandler.removeCallbacks(loopRunnable);
        }

        super.onDestroy();
    }

    @Override
    public void backClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back: {
                backClickEvent();
                break;
            }
        }
    }

    private void backClickEvent() {
        // Only a non-empty title triggers the prompt; a body or images alone finish at once.
        // Confirming saves the draft first, and declining finishes without a new save, although an
        // earlier periodic save may already have stored one.
        if (!etForumTitle.getText().toString().equals("")) {
            new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                    .setTitle("温馨提示")
                    .setMessage("是否保存草稿？")
                    .setCancelable(false)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            saveForumTempContent();

                            dialog.dismiss();
                            finish();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    })
                    .show();
        } else {
            finish();
        }
    }

    //Initialization View
    private void initView() {
        etForumTitle = (EditText) findViewById(R.id.forum_title);
        etForumContent = (EditText) findViewById(R.id.forum_content);

        btnPublish = (TextView) findViewById(R.id.header_publish);
        btnBottomPublis = (Button) findViewById(R.id.forum_bottom_publish);

        cateTitle = (TextView) findViewById(R.id.header_title);

        forumFishingAtrContainer = (LinearLayout) findViewById(R.id.forum_fishing_container_detail);
        forumFishingAttr = new ForumFishingCaptureAttr(getApplicationContext(),forumFishingAtrContainer);

        imageListContainer = (GridView) findViewById(R.id.forum_image_list);
        // The "imageadd" entry is appended to listImage after the list has been handed to the
        // adapter.
        forumShortImageAdapter = new ForumShortImageAdapter(this,listImage,this);
        listImage.add("imageadd");
        imageListContainer.setAdapter(forumShortImageAdapter);

        // Each attribute row and its inner field both get listeners, and onClick maps both ids to
        // the same picker.
        llSelectBait = (LinearLayout) findViewById(R.id.ll_select_bait);
        llSelectFish = (LinearLayout) findViewById(R.id.ll_select_fish);
        llSelectFunc = (LinearLayout) findViewById(R.id.ll_select_func);
        llSelectPole = (LinearLayout) findViewById(R.id.ll_select_pole);
        llSelectTime = (LinearLayout) findViewById(R.id.ll_select_time);

        etBait = findViewById(R.id.fishing_attr_bait);
        etFish = findViewById(R.id.fishing_attr_fish);
        etFunc = findViewById(R.id.fishing_attr_func);
        etPole = findViewById(R.id.fishing_attr_length);
        etTime = findViewById(R.id.fishing_attr_time);
    }

    private void addEventListeners() {
        btnPublish.setOnClickListener(this);
        btnBottomPublis.setOnClickListener(this);
        cateTitle.setOnClickListener(this);

        // Only restyles the header publish button by title length; startCommitForum still checks
        // the title itself.
        etForumTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int textSum = s.toString().length();

                if (textSum > 0) {
                    btnPublish.setTextColor(getResources().getColor(R.color.white));
                    btnPublish.setBackgroundResource(R.drawable.border_enable_corner);
                } else {
                    btnPublish.setTextColor(getResources().getColor(R.color.text_sub_content_color));
                    btnPublish.setBackgroundResource(R.drawable.border_disable_coner);
                }
            }
        });

        llSelectBait.setOnClickListener(this);
        llSelectFish.setOnClickListener(this);
        llSelectFunc.setOnClickListener(this);
        llSelectPole.setOnClickListener(this);
        llSelectTime.setOnClickListener(this);

        etBait.setOnClickListener(this);
        etFish.setOnClickListener(this);
        etFunc.setOnClickListener(this);
        etPole.setOnClickListener(this);
        etTime.setOnClickListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("tmp_tid",tmpTid);
        if (!isSubmit) {
            // The draft is saved before tmpSaveTid is written, so a row inserted by this save is
            // already in the stored id.
            saveForumTempContent();
        }
        outState.putInt("tmp_save_tid", tmpSaveTid);
    }

    /**
     * Does not refresh the grid; both callers call notifyDataSetChanged once after their loop.
     */
    private void addImageView(String imagePath) {
        forumShortImageAdapter.addImage(imagePath);

        arrayList.add(new ForumTempItem(2,imagePath));
    }

    @Override
    public void onClick(View v) {
        // Paired ids let a tap on a row or on its field open the same picker.
        switch (v.getId()) {
            case R.id.header_publish:
            case R.id.forum_bottom_publish: {
                startCommitForum();
                break;
            }
            case R.id.header_title: {
                showCateList();
                break;
            }
            case R.id.ll_select_time:
            case R.id.fishing_attr_time:{
                showSelectTime();
                break;
            }
            case R.id.ll_select_bait:
            case R.id.fishing_attr_bait: {
                showSelectBait();
                break;
            }
            case R.id.ll_select_fish:
            case R.id.fishing_attr_fish: {
                showSelectFish();
                break;
            }
            case R.id.ll_select_func:
            case R.id.fishing_attr_func: {
                showSelectFunc();
                break;
            }
            case R.id.ll_select_pole:
            case R.id.fishing_attr_length: {
                showSelectPole();
                break;
            }
            case R.id.btn_forum_image_add: {//添加图片
                showImageGallery();
                break;
            }
        }
    }

    /**
     * Request codes 100 to 103 here match the cases in onActivityResult that route each result to
     * its setter.
     */
    private void showSelectBait() {
        Intent intent = new Intent(getApplicationContext(),SelectBaitActivity.class);
        startActivityForResult(intent, 100);
    }

    private void showSelectFish() {
        Intent intent = new Intent(getApplicationContext(),SelectFishActivity.class);
        startActivityForResult(intent, 101);
    }

    private void showSelectFunc() {
        Intent intent = new Intent(getApplicationContext(),SelectFuncActivity.class);
        startActivityForResult(intent, 102);
    }

    private void showSelectPole() {
        Intent intent = new Intent(getApplicationContext(),SelectPoleActivity.class);
        startActivityForResult(intent, 103);
    }

    private void showSelectTime() {
        // The picker opens on today unless the current time tag parses with the same
        // year-month-day pattern, in which case it opens on that date; a parse failure keeps
        // today.
        Calendar mycalendar=Calendar.getInstance(Locale.CHINA);
        Date mydate=new Date(); //获取当前日期Date对象
        mycalendar.setTime(mydate);//为Calendar对象设置时间为当前日期

        int year = mycalendar.get(Calendar.YEAR);
        int month = mycalendar.get(Calendar.MONTH);
        int day = mycalendar.get(Calendar.DAY_OF_MONTH);

        String selectTime = forumFishingAttr.getTimeTag();
        if (selectTime != null && !selectTime.equals("")) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
            try {
                Date selectData = sdf.parse(selectTime);
                Calendar now = Calendar.getInstance();
                now.setTime(selectData);

                year = now.get(Calendar.YEAR);
                month = now.get(Calendar.MONTH);
                day = now.get(Calendar.DAY_OF_MONTH);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                DatePickerDialog.THEME_HOLO_LIGHT,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        // Calendar and DatePicker months start at 0, hence the +1: the third month
                        // arrives as 2 and is written as 3. Day and month are not zero-padded,
                        // which the MM and dd pattern still parses when the dialog is reopened.
                        String selectTime = year + "年" + (monthOfYear+1) + "月" + dayOfMonth + "日";
                        forumFishingAttr.setAttrTagOne("时间",selectTime);
                    }
                },
                year,
                month,
                day
        );

        datePickerDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled result is ignored in every case, so the attribute already set stays
        // unchanged.
        switch (requestCode) {
            case 100: {//选择鱼饵
                if (resultCode != RESULT_CANCELED) {
                    selectBaitResult(data);
                }
                break;
            }
            case 101: {//选择鱼种
                if (resultCode != RESULT_CANCELED) {
                    selectFishResult(data);
                }
                break;
            }
            case 102: {//选择钓法
                if (resultCode != RESULT_CANCELED) {
                    selectFuncResult(data);
                }
                break;
            }
            case 103: {//选择鱼竿
                if (resultCode != RESULT_CANCELED) {
                    selectPoleResult(data);
                }
                break;
            }
            case 104: {//选择时间
                if (resultCode != RESULT_CANCELED) {
                    selectDateResult(data);
                }
                break;
            }
            // Code 1000 comes from showCateList.
            case 1000: {
                if (resultCode != RESULT_CANCELED) {
                    selectCategory(data);
                }
                break;
            }
        }
    }

    private void showCateList() {
        Intent intent = new Intent(this, ForumSelectCateActivity.class);
        startActivityForResult(intent,1000);
    }

    private void selectBaitResult(Intent data) {
        String strSelect = data.getStringExtra("select");
        forumFishingAttr.setAttrTagOne("饵料",strSelect);
    }

    private void selectFishResult(Intent data) {
        ArrayList<String> selectList = data.getStringArrayListExtra("select");
        String strSelect = "";
        // Joins the choices with commas and no trailing comma, so ["a","b","c"] gives "a,b,c" and
        // an empty list gives "".
        for (int i = 0; i < selectList.size(); ++i) {
            if (i == selectList.size()-1) {
                strSelect += selectList.get(i);
            } else {
                strSelect += selectList.get(i) + ",";
            }
        }
        forumFishingAttr.setAttrTagOne("鱼种",strSelect);
    }

    private void selectFuncResult(Intent data) {
        String strSelect = data.getStringExtra("select");
        forumFishingAttr.setAttrTagOne("钓法",strSelect);
    }

    private void selectPoleResult(Intent data) {
        String strSelect = data.getStringExtra("select");
        forumFishingAttr.setAttrTagOne("钓杆长度",strSelect);
    }

    private void selectDateResult(Intent data) {
        String strSelect = data.getStringExtra("select");
        forumFishingAttr.setAttrTagOne("时间",strSelect);
    }

    private void checkSelectCate() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The placeholder title is set first, and it stays when the launch intent carries no
        // extras or no category.
        setTitle("选择版块");

        if (bundle != null) {
            selectCategory(intent);
        }
    }

    private void selectCategory(Intent result) {
        // A null "select_cate" leaves cateId and the title unchanged. Otherwise the attribute
        // block is shown or hidden again, but checkDiaoFriend is not rerun.
        ForumCateCollectItem selectCateCollect = (ForumCateCollectItem) result.getExtras().getSerializable("select_cate");
        if (selectCateCollect != null) {
            cateId = selectCateCollect.cateId;
            setTitle(selectCateCollect.title);

            checkFishCaptureAttr();
        }
    }

    //图片添加
    private void showImageGallery() {
        GalleryFinal.openGalleryMuti(12, 20, mOnHanlderResultCallback);
    }

    private GalleryFinal.OnHanlderResultCallback mOnHanlderResultCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            // Each returned photo path is added, then the grid is refreshed once.
            if (resultList != null) {
                for (int i = 0; i < resultList.size(); ++i) {
                    addImageView(resultList.get(i).getPhotoPath());
                }
                forumShortImageAdapter.notifyDataSetChanged();
            }
        }
        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            Toast.makeText(ForumWriteShortActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
        }
    };

    private void startCommitForum() {
        String title = etForumTitle.getText().toString();
        String content = Util.replaceEnterTxt(etForumContent.getText().toString());

        // Checks run in order (title, then the body after Util.replaceEnterTxt, then the
        // category), and the first failure shows a toast and stops.
        if (title.equals("")) {
            Toast.makeText(getApplicationContext(),"标题不允许为空",Toast.LENGTH_SHORT).show();
        } else if (content.equals("")) {
            Toast.makeText(getApplicationContext(),"内容不允许为空",Toast.LENGTH_SHORT).show();
        } else if (cateId == 0) {
            Toast.makeText(getApplicationContext(),"请选择类别",Toast.LENGTH_SHORT).show();
        } else {
            listImage = forumShortImageAdapter.getArrayList();

            // In category 11 the adapter's list needs at least three entries. For example, two
            // entries are rejected before any upload starts.
            if (cateId == 11 && listImage.size() < 3) {
                Toast.makeText(getApplicationContext(),"渔获请上传至少3张图片",Toast.LENGTH_SHORT).show();
            } else {
                // The dialog stays up across all uploads and the post; only commitForumSuccess or
                // an error path hides it.
                showProgressDialog();
                //上传图片
                if (listImage.size() > 0) {
                    hasImage = true;
                    startUploadImage();
                } else {//没有图片直接提交帖子
                    commitForum();
                }
            }
        }
    }

    private void startUploadImage() {
        // Takes the first queued path and removes it, so each upload shrinks the queue by one.
        // Three entries give three sequential uploads and then one post.
        String imgUrl = listImage.get(0);
        listImage.remove(imgUrl);

        MultipartRequestParams params = new MultipartRequestParams();
        params.put("uid", ""+user.uid);
        params.put("id", ""+tmpTid);
        params.put("resize", "2");
        params.put("file", new File(imgUrl));

        ServerHttp.getInstance().uploadImage("https://www.fishing-forum.example/api/upload.html", params, new ServerCallback() {
            @Override
            public void success(JSONObject result) {
                try {
                    // The response only has to contain img_list, and its value is discarded. If it
                    // is missing, the JSONException stops the chain, hides the dialog and leaves
                    // the remaining paths in listImage.
                    result.getJSONArray("img_list");

                    if (listImage.size() > 0) {
                        startUploadImage();
                    } else {
                        commitForum();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideProgressDialog();
                    Toast.makeText(getApplicationContext(),"图片上传失败",Toast.LENGTH_SHORT).show();
                }
            }

        });
    }

    private void commitForum() {
        HashMap<String,String> para = new HashMap<String,String>();
        para.put("uid", user.uid+"");
        para.put("title", etForumTitle.getText().toString());
        // Sends the raw body text, not the replaceEnterTxt form used during validation.
        para.put("msg", etForumContent.getText().toString());
        para.put("is_show", "1");
        para.put("catid", cateId+"");
        para.put("pondid", "0");
        para.put("tmp_tid", tmpTid+"");
        // The attribute tag is sent even when the block is hidden for other categories.
        para.put("tag",forumFishingAttr.getAttrTag());

        // Set before the request so periodic and instance-state saves pause while the post is in
        // flight.
        isSubmit = true;

        ServerHttp.getInstance().sendPost(
                "https://www.fishing-forum.example/api/feed/add.html",
                para,
                new ServerCallback() {

                    @Override
                    public void success(JSONObject result) {
                        try {
                            // A response without "indexid" takes the failure path.
                            tid = result.getInt("indexid");
                            commitForumSuccess();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            isSubmit = false;
                            hideProgressDialog();
                            Toast.makeText(getApplicationContext(),"发布失败",Toast.LENGTH_SHORT).show();
                            // The runnable stopped rescheduling while isSubmit was true, so the
                            // chain is cleared and restarted here, leaving exactly one pending
                            // save two minutes out.
                            loopHandler.removeCallbacks(loopRunnable);
                            loopHandler.postDelayed(loopRunnable,120000);
                        }
                    }

                });
    }

    private void commitForumSuccess() {
        isSubmit = false;
        hideProgressDialog();
        Toast.makeText(getApplicationContext(),"发布成功",Toast.LENGTH_SHORT).show();
        // Bumps the shared logged-in user's post count, then broadcasts an update action so other
        // components can refresh the user before this screen finishes.
        Global.curr.getLoggedInUser().postNum++;

        Intent intent = new Intent();
        intent.setAction("com.diaoyu365.user.login");
        intent.putExtra("action", "com.diaoyu365.user.update");
        sendBroadcast(intent);

        finish();
    }

    private void checkFishCaptureAttr() {
        // Only category 11 shows the attribute block; every other value, including 0, hides it.
        if (cateId == 11) {
            showFishingCaptureAttr();
        } else {
            hideFishingCaptureAttr();
        }
    }

    private void showFishingCaptureAttr() {
        forumFishingAtrContainer.setVisibility(View.VISIBLE);
    }

    private void hideFishingCaptureAttr() {
        forumFishingAtrContainer.setVisibility(View.GONE);
    }

    private void checkDiaoFriend() {
        // For category 12 the category header becomes fixed, unclickable text and its row is
        // hidden. The title is prefilled so the title check passes, and the publish button is
        // styled as enabled.
        if (cateId == 12) {
            cateTitle.setCompoundDrawables(null,null,null,null);
            cateTitle.setText("发表动态");
            cateTitle.setClickable(false);

            etForumTitle.setText("钓友圈");
            btnPublish.setTextColor(getResources().getColor(R.color.white));
            btnPublish.setBackgroundResource(R.drawable.border_enable_corner);

            findViewById(R.id.header_title_ll).setVisibility(View.GONE);
        }
    }

    /**
     * The first save runs 120000 ms after start, and each later run saves and reposts only while
     * no submission is in progress.
     */
    private void startLoopSaveContent() {
        //handler
        loopHandler = new Handler();
        loopRunnable = new Runnable() {
            @Override
            public void run() {
                if (!isSubmit) {
                    saveForumTempContent();
                    loopHandler.postDelayed(loopRunnable,120000);
                }
            }
        };
        loopHandler.postDelayed(loopRunnable,120000);
    }

    private void saveForumTempContent() {
        String title = etForumTitle.getText().toString();
        String tmpCaptureAttrStr = forumFishingAttr.getAttrTag();

        ArrayList<ForumTempItem> tmpList = new ArrayList<ForumTempItem>();
        // The draft content is a list whose first item (type 1) holds the body, followed by one
        // type-2 item per adapter entry. For example, body "hi" with one photo becomes a two-item
        // JSON array.
        tmpList.add(new ForumTempItem(1,etForumContent.getText().toString()));

        for (int i = 0; i < forumShortImageAdapter.getArrayList().size(); ++i) {
            tmpList.add(new ForumTempItem(2,forumShortImageAdapter.getArrayList().get(i)));
        }

        Gson gson = new Gson();
        String tmpStrContent = gson.toJson(tmpList);

        // Saves only when the title, the body or the adapter's list is non-empty. The first save
        // inserts a row and records its id, and later saves update that row.
        if (!title.equals("") || !etForumContent.getText().toString().equals("") || forumShortImageAdapter.getArrayList().size() > 0) {
            if (tmpSaveTid == 0) {
                forumDbHelper.insertForum(title, tmpStrContent, cateId,tmpCaptureAttrStr,2);
                tmpSaveTid = forumDbHelper.getLastInsertId();
            } else {
                forumDbHelper.updateForum(tmpSaveTid, etForumTitle.getText().toString(),tmpStrContent,cateId,tmpCaptureAttrStr);
            }

            AppMsg.makeText(this,"已存入草稿箱", AppMsg.STYLE_CONFIRM).show();
        }
    }

    private void initCacheData() {
        // Columns are read by position: 1 title, 2 serialized content, 4 category and 5 attribute
        // tag.
        Cursor cursor = forumDbHelper.getForumById(tmpSaveTid);

        String title = cursor.getString(1);
        String tmpStrContent = cursor.getString(2);

        int tCateId = cursor.getInt(4);
        captureAttrStr = cursor.getString(5);
        cursor.close();

        ForumCateCollectItem cateCollectItem = Global.data.forumCateCollect.getForumCate(tCateId);
        // An unknown category falls back to category 11's entry for the title only, while cateId
        // keeps the stored value. For example, stored category 7 with no entry shows category 11's
        // title with cateId 7.
        if ( cateCollectItem == null ) {
            cateCollectItem = Global.data.forumCateCollect.getForumCate(11);
        }

        // If neither lookup finds an entry, nothing from the draft is restored.
        if (cateCollectItem != null) {
            cateId = tCateId;
            setTitle(cateCollectItem.title);

            etForumTitle.setText(title);

            if ( cateId == 11) {
                forumFishingAttr.setAttrTag(captureAttrStr);
            }

            Gson gson = new Gson();
            ArrayList<ForumTempItem> arr = gson.fromJson(tmpStrContent,new TypeToken<ArrayList<ForumTempItem>>(){}.getType());

            ForumTempItem item;
            for (int i = 0; i < arr.size(); ++i) {
                item = arr.get(i);

                // A type-1 item sets the body, so the last one wins; each type-2 item re-adds an
                // image, and the grid is refreshed once afterwards.
                switch (item.type) {
                    case 1: {
                        etForumContent.setText(item.content);
                        break;
                    }
                    case 2: {
                        addImageView(item.content);
                        break;
                    }
                }
            }

            forumShortImageAdapter.notifyDataSetChanged();
        }
    }
}
