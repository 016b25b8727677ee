/*
 * Runs the editor screen for writing a forum post: a title, a category and an ordered list of text
 * and image paragraphs, plus a fishing-attribute panel that only category 11 shows. Paragraph
 * views live both in listContent, which holds the display order, and in arrList, which sets the
 * order for drafts and upload; ForumHandler receives move, delete and commit messages from the
 * paragraphs and keeps the two in step. Drafts are turned into JSON with Gson and stored through
 * ForumDbHelper every 30 seconds, on a confirmed back press, on instance-state save and just
 * before publishing; tmpSaveTid ties the screen to its draft row. Publishing walks arrList with
 * arrIndex. Text becomes paragraph markup, and each image is uploaded in turn and replaced by its
 * returned URL; after the last paragraph the assembled message is posted. Success deletes the
 * draft and closes the screen.
 */
package com.solvara.diaoyu.activity.forum;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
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
import com.solvara.diaoyu.collect.forum.ForumListTempItem;
import com.solvara.diaoyu.collect.forum.ForumTempItem;
import com.solvara.diaoyu.collect.item.ForumCateCollectItem;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.db.ForumDbHelper;
import com.solvara.diaoyu.network.MultipartRequestParams;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;
import com.solvara.diaoyu.util.ImageUtil;
import com.solvara.diaoyu.util.Util;
import com.solvara.diaoyu.view.item.forum.ForumBaseItem;
import com.solvara.diaoyu.view.item.forum.ForumFishingCaptureAttr;
import com.solvara.diaoyu.view.item.forum.ForumImageItem;
import com.solvara.diaoyu.view.item.forum.ForumTextareaItem;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so that one onClick switch serves the add buttons, the publish
 * button, the category title and every fishing-attribute row and field.
 */
public class ForumWriteActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout listContent;
    private EditText etTitle;
    private ImageButton addEditBtn;
    private ImageButton addImgBtn;
    private TextView publistBtn;
    private TextView cateTitle;
    private User user;
    /**
     * Category id; 0 means none is chosen yet, and commitForum refuses to publish while it stays
     * 0. Id 11 is the only value that shows the capture-attribute panel.
     */
    private int cateId = 0;
    private Handler handler;

    /**
     * Message.what codes handled by ForumHandler, which addForumItem hands to every paragraph
     * item.
     */
    public final static int FORUM_MOVE_UP = 201;//移动上一个
    public final static int FORUM_MOVE_DOWN = 202;//移动下一个
    public final static int FORUM_MOVE_DEL = 203;//删除
    public final static int FORUM_ADD_COMMIT = 301;//提交表单

    /**
     * Position in arrList of the next paragraph to append or upload while publishing; commitForum
     * resets it to 0 before each run.
     */
    private int arrIndex = 0;
    private ForumDbHelper forumDbHelper;//数据库
    /**
     * Row id of this screen's draft; 0 means no row exists yet, so the first save inserts a row
     * and later saves update it.
     */
    private int tmpSaveTid = 0;
    private ForumListTempItem forumListTempItem;


    private ArrayList<ForumTempItem> forumTempItemArrayList;

    /**
     * Id for this compose session from Util.createTid. It survives recreation through the saved
     * state and is sent with every image upload and with the final post.
     */
    private int tmpTid;

    @Override
    protected void initializationView(Bundle savedInstanceState) {
        super.initializationView(savedInstanceState);

        //设置初始界面
        setContentView(R.layout.activity_forum);

        //软键盘弹出时平移布局
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        //读取用户信息
        user = Global.curr.getLoggedInUser();

        //缓存本次发帖唯一标示
        if (savedInstanceState != null) {
            // Reusing the saved id after recreation keeps images uploaded earlier and the later
            // post under the same id.
            tmpTid = savedInstanceState.getInt("tmp_tid", 0);
        } else {
            tmpTid = Util.createTid();
        }

        //草稿列表
        forumTempItemArrayList = new ArrayList<ForumTempItem>();

        //初始化草稿数据库
        forumDbHelper = new ForumDbHelper(getApplicationContext());

        // initView must run before addEventListener and before any addForumItem call, because the
        // listeners attach to the views it finds and addForumItem needs handler, listContent and
        // contentScroll.
        hideKeyword();
        initView();//初始化跟用户操作相关的组建
        addEventListener(); //添加元素事件监听

        //如果没有传草稿id，那么就是新的帖子，否则读取草稿id数据
        tmpSaveTid = getIntent().getIntExtra("tmp_id", 0);

        //没有草稿
        if (tmpSaveTid == 0) {
            addInitTextarea();//初始化第一个文本段落
            checkSelectCate();//查看是否已经选择板块，如果有带上的板块就设置值
        } else {    //有草稿恢复相应的草稿 内容
            // Restores the title, category, attribute tags and paragraphs from the draft row.
            initCacheData();
        }

        //检查钓鱼帖属性
        checkFishCaptureAttr();

        //开启定时定时保存内容
        startLoopSaveContent();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // The hardware back key goes through the same draft prompt as the header back button;
        // returning true stops the default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.backClickEvent();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    /**
     * Set when publishing starts. It stops the autosave loop, the save in onSaveInstanceState and
     * the back prompt; only a failed image upload sets it back to false.
     */
    private boolean isSubmit = false; //是否已提交


    @Override
    protected void onDestroy() {
        if (isInit) {
            // Removing the pending autosave runnable keeps it from running after the activity is
            // gone.
            loopHandler.removeCallbacks(loopRunnable);
        }

        super.onDestroy();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        //本次发布唯一标识
        outState.putInt("tmp_tid", tmpTid);

        //保存当前内容并记录草稿id，重建时据此恢复
        if (!isSubmit) {
            // Saving first makes tmpSaveTid point to a row holding the current content, which
            // onRestoreInstanceState rebuilds from.
            saveForumTempContent();
        }
        outState.putInt("tmp_save_tid", tmpSaveTid);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The paragraphs are rebuilt from the draft after the views' state is restored: every
        // paragraph's field has the same id, so the restored state would give each the last text.
        tmpSaveTid = savedInstanceState.getInt("tmp_save_tid", tmpSaveTid);
        // With no draft row, for example because the title was empty so nothing was saved, the
        // views built in initializationView are kept as they are.
        if (tmpSaveTid > 0) {
            // Both collections are cleared together so that arrList and listContent stay matched
            // before initCacheData adds the paragraphs again through addForumItem.
            listContent.removeAllViews();
            arrList.clear();
            initCacheData();
            checkFishCaptureAttr();
        }
    }


    @Override
    public void backClick(View view) {
        // Only the header back button id is handled; any other view id does nothing.
        switch (view.getId()) {
            case R.id.btn_back:
                this.backClickEvent();
                break;
            default:
        }
    }

    //点击手机上的返回按钮，如果还没有发送内容，询问是否存入草稿箱
    private void backClickEvent() {
        // Prompts only while unsubmitted and with a non-empty title, the same condition under
        // which saveForumTempContent writes anything; otherwise the screen just finishes.
        if (!isSubmit && !etTitle.getText().toString().equals("")) {
            new AlertDialog.Builder(ForumWriteActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                    .setTitle("温馨提示")
                    .setMessage("是否保存草稿？")
                    .setCancelable(false)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming saves and then closes. Cancelling closes without saving,
                            // but any row written earlier by autosave stays in the database.
                            saveForumTempContent();
                            dialog.dismiss();
                            finish();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            }).show();

        } else {
            finish();
        }

    }

    //钓鱼属性
    String captureAttrStr = "";

    //保存草稿内容至数据库
    private void saveForumTempContent() {

        // Each paragraph becomes a ForumTempItem holding its type (1 text, 2 image) and its
        // getText value, which for an image is the path that setImageView and the upload later
        // use.
        String title = etTitle.getText().toString();
        String strContent = "";

        captureAttrStr = forumFishingAttr.getAttrTag();


        //组合保存的数据
        ArrayList<ForumTempItem> tmpList = new ArrayList<ForumTempItem>();
        // Built in arrList order, which switchView keeps equal to the on-screen order.
        for (int i = 0; i < arrList.size(); i++) {
            ForumTempItem tempItem = new ForumTempItem();
            tempItem.type = arrList.get(i).getType();
            tempItem.content = arrList.get(i).getText();
            tmpList.add(tempItem);
        }

        // strContent is still empty at this check, so a draft is written only when the title is
        // non-empty; the JSON is produced after the check.
        if (!title.equals("") || !strContent.equals("")) {

            strContent = new Gson().toJson(tmpList);

            // The first save inserts a row and records its id from getLastInsertId; later saves
            // update that same row.
            if (tmpSaveTid == 0) {
                forumDbHelper.insertForum(title, strContent, cateId, captureAttrStr, 1);
                tmpSaveTid = forumDbHelper.getLastInsertId();

            } else {
                forumDbHelper.updateForum(tmpSaveTid, etTitle.getText().toString(), strContent, cateId, captureAttrStr);
            }

            //提示保存成功。
            AppMsg.makeText(ForumWriteActivity.this, "已存入草稿箱", AppMsg.STYLE_CONFIRM).show();
        }
    }

    //初始化草稿缓存 的内容
    private void initCacheData() {
        // Reads the current row without moving the cursor, so getForumById must return it already
        // positioned. Column 1 is the title, 2 the content JSON, 4 the category and 5 the
        // attribute tag.
        Cursor cursor = forumDbHelper.getForumById(tmpSaveTid);

        String title = cursor.getString(1);
        String strContent = cursor.getString(2);
        int tCateId = cursor.getInt(4);
        captureAttrStr = cursor.getString(5);
        cursor.close();

        Log.i("FishViewGet", "curr cate " + tCateId);

        //设置分类id
        ForumCateCollectItem cateCollectItem = Global.data.forumCateCollect.getForumCate(tCateId);
        cateId = tCateId;
        // A draft saved before a category was chosen (id 0) keeps the current title.
        if (cateCollectItem != null) {
            setTitle(cateCollectItem.title);
        }

        etTitle.setText(title);
        // Only the category 11 panel uses the tag string.
        if (cateId == 11) {
            forumFishingAttr.setAttrTag(captureAttrStr);
        }

        //设置文章内容
        Gson gsonJson = new Gson();
        // The TypeToken carries the generic element type, which erasure would otherwise lose;
        // without it Gson could not build ForumTempItem objects.
        ArrayList<ForumTempItem> arr = gsonJson.fromJson(strContent, new TypeToken<ArrayList<ForumTempItem>>() {
        }.getType());
        for (int i = 0; i < arr.size(); i++) {
            ForumTempItem item = arr.get(i);
            // Type 1 rebuilds a text paragraph and type 2 an image from its stored path; entries
            // of any other type are skipped.
            switch (item.type) {
                case 1://文字

                    ForumTextareaItem ftItem = new ForumTextareaItem(getApplicationContext());
                    ftItem.setText(item.content);
                    addForumItem(ftItem);
                    break;
                case 2://图片
                    ForumImageItem imageItem = new ForumImageItem(getApplicationContext());
                    imageItem.setImageView(item.content);

                    addForumItem(imageItem);
                    break;

            }
        }
    }

    //清除当前草稿
    private void clearForumTemp() {
        // Deletes the draft only if a row exists; postForumSuccess calls this after a successful
        // post.
        if (tmpSaveTid > 0) {
            forumDbHelper.removeOne(tmpSaveTid);
        }
    }

    private Handler loopHandler = null;
    private Runnable loopRunnable = null;

    //每30秒保存一次缓存
    private void startLoopSaveContent() {
        //定时自动保存文稿
        loopHandler = new Handler();
        loopRunnable = new Runnable() {
            @Override
            public void run() {
                // Each run saves and then schedules itself 30 * 1000 ms later. Once isSubmit is
                // true it does not reschedule, so the loop ends.
                if (!isSubmit) {
                    //保存此贴
                    saveForumTempContent();
                    //循环保存
                    loopHandler.postDelayed(loopRunnable, 30 * 1000);
                }
            }
        };
        // The first autosave runs 30000 ms after the screen is created.
        loopHandler.postDelayed(loopRunnable, 30 * 1000);

    }


    /**
     * Holds the chosen attribute tags; getAttrTag feeds both the draft and the post parameters.
     */
    private ForumFishingCaptureAttr forumFishingAttr;
    private ScrollView contentScroll;
    private LinearLayout forumFishingAtrContainer;


    private void initView() {
        // The handler must exist before any paragraph is added, since addForumItem passes it to
        // the item and posts the scroll runnable on it.
        handler = new ForumHandler();
        listContent = (LinearLayout) findViewById(R.id.ln_forum_content);
        etTitle = (EditText) findViewById(R.id.forum_title);
        addEditBtn = (ImageButton) findViewById(R.id.btn_add_text);
        addImgBtn = (ImageButton) findViewById(R.id.btn_add_img);
        publistBtn = (TextView) findViewById(R.id.header_publish);

        cateTitle = (TextView) findViewById(R.id.header_title);

        forumFishingAtrContainer = (LinearLayout) findViewById(R.id.forum_fishing_container_detail);
        // The attribute panel is built inside this container, and checkFishCaptureAttr shows or
        // hides that container.
        forumFishingAttr = new ForumFishingCaptureAttr(getApplicationContext(), forumFishingAtrContainer);

        contentScroll = (ScrollView) findViewById(R.id.sc_forum_content);

        //钓鱼属性
        llSelectBait = (LinearLayout) findViewById(R.id.ll_select_bait);
        llSelectFish = (LinearLayout) findViewById(R.id.ll_select_fish);
        llSelectFunc = (LinearLayout) findViewById(R.id.ll_select_func);
        llSelectPole = (LinearLayout) findViewById(R.id.ll_select_pole);
        llSelectTime = (LinearLayout) findViewById(R.id.ll_select_time);

        // Plain Views are enough here because these fields are only used as click targets.
        etBait = findViewById(R.id.fishing_attr_bait);
        etFish = findViewById(R.id.fishing_attr_fish);
        etFunc = findViewById(R.id.fishing_attr_func);
        etPole = findViewById(R.id.fishing_attr_length);
        etTime = findViewById(R.id.fishing_attr_time);


    }

    //添加初始的要文本输入框
    private void addInitTextarea() {
        addForumItem(new ForumTextareaItem(this));
    }


    //添加主要的事件监听集合
    private void addEventListener() {
        addEditBtn.setOnClickListener(this);
        addImgBtn.setOnClickListener(this);
        publistBtn.setOnClickListener(this);
        cateTitle.setOnClickListener(this);

        // Only restyles the publish button; the actual title check happens in commitForum. Typing
        // the first character switches to the enabled look, and deleting back to length 0 switches
        // to the disabled look.
        etTitle.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                //检测当前的字数
                String str = s.toString();
                int textSum = str.length();

                if (textSum > 0) {
                    publistBtn.setTextColor(getResources().getColor(R.color.white));
                    publistBtn.setBackgroundResource(R.drawable.border_enable_corner);
                } else {
                    publistBtn.setTextColor(getResources().getColor(R.color.text_sub_content_color));
                    publistBtn.setBackgroundResource(R.drawable.border_disable_coner);
                }

            }
        });


        //选择钓鱼属性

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
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_add_text: //添加文本内容
                addForumItem(new ForumTextareaItem(this));
                break;
            case R.id.btn_add_img: //添加图片
                // Request code 1001; GalleryFinal returns the chosen photos through
                // mOnHanlderResultCallback.
                GalleryFinal.openGalleryMuti(1001, 20, mOnHanlderResultCallback);
                break;
            case R.id.header_title: //添加分类等等
                showCateList();
                break;

            //钓鱼属性的选择
            case R.id.ll_select_time:
            case R.id.fishing_attr_time:
                showSelectTime();
                break;
            case R.id.ll_select_bait:
            case R.id.fishing_attr_bait:
                showSelectBait();
                break;
            case R.id.ll_select_fish:
            case R.id.fishing_attr_fish:
                showSelectFish();
                break;
            case R.id.ll_select_func:
            case R.id.fishing_attr_func:
                showSelectFunc();
                break;

            case R.id.ll_select_pole:
            case R.id.fishing_attr_length:
                showSelectPole();
                break;
            // Publishes; there is no break, so control falls into the empty default.
            case R.id.header_publish: //发布帖子
                commitForum();
            default:
        }
    }


    //选择钓鱼属性

    //选择饵料
    private void showSelectBait() {
        Intent intent = new Intent(getApplicationContext(), SelectBaitActivity.class);
        startActivityForResult(intent, 100);
    }

    //选择鱼种
    private void showSelectFish() {
        Intent intent = new Intent(getApplicationContext(), SelectFishActivity.class);
        startActivityForResult(intent, 101);
    }

    //选择钓法
    private void showSelectFunc() {
        Intent intent = new Intent(getApplicationContext(), SelectFuncActivity.class);
        startActivityForResult(intent, 102);
    }

    //选择杆长度
    private void showSelectPole() {
        Intent intent = new Intent(getApplicationContext(), SelectPoleActivity.class);
        startActivityForResult(intent, 103);
    }

    //选择钓鱼时间
    private void showSelectTime() {
        // The dialog starts on today's date, which is replaced by the date already in the time tag
        // when that tag parses.
        Calendar mycalendar = Calendar.getInstance(Locale.CHINA);
        Date mydate = new Date(); //获取当前日期Date对象
        mycalendar.setTime(mydate);// //为Calendar对象设置时间为当前日期

        int year = mycalendar.get(Calendar.YEAR); //获取Calendar对象中的年
        int month = mycalendar.get(Calendar.MONTH); //获取Calendar对象中的月
        int day = mycalendar.get(Calendar.DAY_OF_MONTH);//获取这个月的第几天
        String selectTime = forumFishingAttr.getTimeTag();


        if (selectTime != null && !selectTime.equals("")) {
            // Matches the text onDateSet writes. SimpleDateFormat ignores the letter count when
            // parsing numbers, so an unpadded month or day written there still parses.
            String pattern = "yyyy年MM月dd日";
            SimpleDateFormat sdf = new SimpleDateFormat(pattern);

            try {
                Date selectData = sdf.parse(selectTime);
                mycalendar = Calendar.getInstance();
                mycalendar.setTime(selectData);

                year = mycalendar.get(Calendar.YEAR); //获取Calendar对象中的年
                month = mycalendar.get(Calendar.MONTH); //获取Calendar对象中的月
                day = mycalendar.get(Calendar.DAY_OF_MONTH);//获取这个月的第几天

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        DatePickerDialog datePickerDialog = new DatePickerDialog(
                this, AlertDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months are 0-based like Calendar.MONTH, so one is added only for the
                // displayed text, and the tag stores the chosen month as shown.
                String selectTime = year + "年" + (monthOfYear + 1) + "月" + dayOfMonth + "日";
                forumFishingAttr.setAttrTagOne("时间", selectTime);
            }

        }, year, month, day);

        datePickerDialog.show();
    }


    //点击相机或相册回到本页面成功返回的方法
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // ImageUtil supplies the album and camera codes. Codes 100 to 103 come from the showSelect
        // methods, 1000 from showCateList and 1001 from the multi-image pick.
        switch (requestCode) {
            case ImageUtil.REQUEST_CODE_FROM_ALBUM:

                if (resultCode != RESULT_CANCELED) {
                    ForumImageItem imgItem = new ForumImageItem(this);
                    imgItem.setImageUri(data.getData());
                    addForumItem(imgItem);
                }

                break;

            case ImageUtil.REAUEST_CODE_FROM_CAPTURE:

                if (resultCode == RESULT_CANCELED) {
                    //删除预先创建的Uri
                    ImageUtil.deleteImageUrk(ForumWriteActivity.this, ImageUtil.imageUriFromCamera);
                    return;
                } else {
                    // The capture URI was kept in ImageUtil before the camera launched. It is
                    // turned into a file path because image paragraphs are rebuilt and uploaded
                    // from that path.
                    Uri imageUriFromCamera = ImageUtil.imageUriFromCamera;
                    ForumImageItem imgItem = new ForumImageItem(this);
                    imgItem.setImageView(Util.getRealPath(getApplicationContext(), imageUriFromCamera));
                    addForumItem(imgItem);
                }
                break;

            //钓鱼属性选择
            case 100:
                if (resultCode != RESULT_CANCELED) {
                    selectBaitResult(data);
                }
                break;

            case 101:
                if (resultCode != RESULT_CANCELED) {
                    selectFishResult(data);
                }
                break;

            case 102:
                if (resultCode != RESULT_CANCELED) {
                    selectFuncResult(data);
                }
                break;
            case 103:
                if (resultCode != RESULT_CANCELED) {
                    selectPoleResult(data);
                }
                break;

            case 104:
                if (resultCode != RESULT_CANCELED) {
                    selectDateResult(data);
                }
                break;

            case 1000: //选择帖子分类

                if (resultCode != RESULT_CANCELED) {
                    selectCategory(data);
                }
                break;

            case 1001: //图像选择

                if (resultCode != RESULT_CANCELED) {
                    // Each path in the img_list array becomes an image paragraph in array order.
                    String[] imageList = data.getStringArrayExtra("img_list");

                    for (int i = 0; i < imageList.length; i++) {
                        ForumImageItem imgItem = new ForumImageItem(this);
                        imgItem.setImageView(imageList[i]);
                        addForumItem(imgItem);
                    }
                    selectCategory(data);
                }
                break;
            default:
                return;
        }


    }

    private LinearLayout llSelectBait; //饵料
    private LinearLayout llSelectFish; //鱼种
    private LinearLayout llSelectFunc; //钓法
    private LinearLayout llSelectPole; //钓杆长度
    private LinearLayout llSelectTime; //钓鱼时间

    private View etBait; //饵料
    private View etFish; //鱼种
    private View etFunc; //钓法
    private View etPole; //钓杆长度
    private View etTime; //钓鱼时间

    //选择饵料结果
    private void selectBaitResult(Intent data) {
        String strSelect = data.getStringExtra("select");
        forumFishingAttr.setAttrTagOne("饵料", strSelect);

    }

    //选择鱼种结果
    private void selectFishResult(Intent data) {
        // Joins the names with single spaces and no trailing space; for example A and B give "A
        // B".
        ArrayList<String> selectList = data.getStringArrayListExtra("select");
        String strSelect = "";
        //拼接成字符串，用空格分隔
        for (int i = 0; i < selectList.size(); i++) {
            if (i == selectList.size() - 1) {
                strSelect += selectList.get(i);
            } else {
                strSelect += selectList.get(i) + " ";
            }
        }

        forumFishingAttr.setAttrTagOne("鱼种", strSelect);

    }

    //钓法选择结果
    private void selectFuncResult(Intent data) {
        String strSelect = data.getStringExtra("select");
        forumFishingAttr.setAttrTagOne("钓法", strSelect);

    }

    //钓具长度选择结果
    private void selectPoleResult(Intent data) {
        String strSelect = data.getStringExtra("select");
        forumFishingAttr.setAttrTagOne("钓杆长度", strSelect);
    }


    //钓鱼时间选择结果
    private void selectDateResult(Intent data) {
        String strSelect = data.getStringExtra("select");
        forumFishingAttr.setAttrTagOne("时间", strSelect);
    }


    //发布文章获取的最终的内容
    private String strContent = "";

    //文章添加
    private ArrayList<ForumBaseItem> arrList = new ArrayList<ForumBaseItem>();

    //提交论坛帖子
    private void commitForum() {

        // The checks run in this order: title, then category, then content; the first failure
        // shows a toast and returns.
        if (etTitle.getText().toString().equals("")) {
            Toast.makeText(getApplicationContext(), "标题不允许为空", Toast.LENGTH_SHORT).show();
            return;
        }

        if (cateId == 0) {
            Toast.makeText(getApplicationContext(), "请选择类别", Toast.LENGTH_SHORT).show();
            return;
        }


        //检测是否有内容 ， 否则不给予上传
        if (arrList.size() < 1) {
            Toast.makeText(getApplicationContext(), "内容不允许为空", Toast.LENGTH_SHORT).show();
            return;
        }

        // Set before the save so that the autosave loop and the back prompt stop;
        // saveForumTempContent does not check isSubmit, so this last save still runs.
        isSubmit = true;

        //保存草稿
        saveForumTempContent();


        //初始化当前定位的item和已拼接的内容
        arrIndex = 0;
        strContent = "";

        //显示上传的进度条
        showProgressDialog();

        // The chain continues from each upload's network callback rather than in a loop.
        startUpload();
    }

    //上传成功
    private void postForumSuccess() {
        hideProgressDialog();
        clearForumTemp();
        Toast.makeText(getApplicationContext(), "发布成功", Toast.LENGTH_SHORT).show();

        // Raises the in-memory post count and then broadcasts so other screens refresh their user
        // data.
        Global.curr.getLoggedInUser().postNum++;
        //发送广播提示更新
        Intent intent = new Intent();
        intent.setAction("com.diaoyu365.user.login");
        intent.putExtra("action", "com.diaoyu365.user.update");
        sendBroadcast(intent);

        finish();

    }


    //开始上传
    private void startUpload() {

        // Advances one paragraph per call and posts once the index reaches the list size. For text
        // "a", then an image, then text "b", it builds <p>a</p>, then {img:url} after the upload
        // callback, then <p>b</p>, and then posts.
        if (arrIndex == arrList.size()) {
            postToForum();
        } else {
            ForumBaseItem item = arrList.get(arrIndex);

            switch (item.getType()) {
                case 1://文字
                    strContent += "<p>" + Util.replaceEnterTxt(item.getText()) + "</p>";
                    arrIndex++; //继续下一个
                    startUpload();

                    break;
                case 2://图片
                    onlyUploadImage(item);
                    break;
            }
        }

    }


    private void showCateList() {
        Intent intent = new Intent(ForumWriteActivity.this, ForumSelectCateActivity.class);
        startActivityForResult(intent, 1000);
    }


    //获取帖子分类的id
    private void checkSelectCate() {

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The placeholder title stays unless the launch extras carry a select_cate category.
        setTitle("选择版块");
        if (bundle != null) {
            selectCategory(intent);
        }
    }

    //设置帖子类型
    private void selectCategory(Intent result) {
        // The category arrives as a Serializable extra. A null value leaves cateId and the title
        // unchanged; a non-null one also updates panel visibility.
        ForumCateCollectItem selectCateCollect = (ForumCateCollectItem) result.getExtras().getSerializable("select_cate");
        if (selectCateCollect != null) {
            cateId = selectCateCollect.cateId;
            setTitle(selectCateCollect.title);
            checkFishCaptureAttr();
        }
    }

    private void postToForum() {

        // Every value is sent as a string; msg is the markup built by startUpload, and tag comes
        // from the panel whatever the category.
        HashMap<String, String> para = new HashMap<String, String>();
        para.put("uid", "" + user.uid);
        para.put("title", etTitle.getText().toString());
        para.put("msg", strContent);
        para.put("is_show", "0");
        para.put("catid", cateId + "");
        para.put("pondid", "0");
        para.put("tmp_tid", tmpTid + "");
        para.put("tag", forumFishingAttr.getAttrTag());

        //上传
        ServerHttp.getInstance().sendPost("https://www.forum-app.example/api/feed/add.html", para, new ServerCallback() {
            @Override
            public void success(JSONObject result) {
                try {
                    int retisok = result.getInt("retisok");
                    // retisok equal to 1 means success; any other value shows the server's message
                    // and hides the progress dialog, while isSubmit stays true.
                    if (retisok == 1) {
                        postForumSuccess();

                    } else {
                        String errMsg = result.getString("message");
                        Toast.makeText(ForumWriteActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                        hideProgressDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideProgressDialog();
                    Toast.makeText(ForumWriteActivity.this, "发布失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    //仅仅上传图片到服务器
    private void onlyUploadImage(final ForumBaseItem item) {

        // Each image is posted with the user id and the session's tmpTid; the file path comes from
        // the item's getText.
        MultipartRequestParams params = new MultipartRequestParams();
        params.put("uid", "" + user.uid);
        params.put("id", "" + tmpTid);
        params.put("resize", "2");
        params.put("file", new File(item.getText()));

        Log.i("FishView", "upload " + item.getText());
        ServerHttp.getInstance().uploadImage("https://www.forum-app.example/api/upload.html", params, new ServerCallback() {
            @Override
            public void success(JSONObject result) {

                try {
                    //读取上传成功的图片数据
                    JSONArray arr = result.getJSONArray("img_list");

                    //如果图片上传不成功
                    if (arr.length() < 1) {

                        hideProgressDialog();
                        isSubmit = false;
                        Toast.makeText(getApplicationContext(), "图片上传失败，请检查相应图片", Toast.LENGTH_SHORT).show();
                    } else {
                        // Only the first returned URL is used.
                        String imgUrl = (String) arr.get(0);
                        strContent += "{img:" + imgUrl + "}";
                        arrIndex++; //继续下一个
                        startUpload();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideProgressDialog();
                    isSubmit = false;
                    Toast.makeText(getApplicationContext(), "图片上传失败，请检查相应图片", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    //添加一个文章段落到资讯里面
    private void addForumItem(ForumBaseItem item) {
        // The item gets the handler so it can send move and delete messages. The view and the list
        // entry are added together, keeping both in the same order.
        item.setHandler(handler);
        listContent.addView(item);
        arrList.add(item);

        // The scroll waits 200 ms so it can reach the new child once it has been laid out.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                contentScroll.fullScroll(View.FOCUS_DOWN);
            }
        }, 200);

    }

    private void removeListView(View viewItem) {
        // Removes the view from both collections so that upload and draft order match the screen.
        arrList.remove(viewItem);
        listContent.removeView(viewItem);
    }

    //======== 移动 ========
    private void moveUpItem(View item) {
        // Uses the display position; the first child has no item above it, so nothing moves.
        int position = listContent.indexOfChild(item);

        //序号大于0就证明不是第一个
        if (position > 0) {
            View otherView = listContent.getChildAt(listContent.indexOfChild(item) - 1);
            switchView(item, otherView);
        }
    }

    private void moveDownItem(View item) {
        int position = listContent.indexOfChild(item);

        //序号小于数量证明，不是最后一个
        if (position < listContent.getChildCount() - 1) {
            int selectPos = listContent.indexOfChild(item);
            int nextPos = selectPos + 1; //下一个坐标
            View otherView = listContent.getChildAt(nextPos);
            switchView(item, otherView);
        }
    }

    //交换两个段落在列表和布局中的位置
    private void switchView(View item1, View item2) {

        // Swaps the two entries in arrList by object identity, then reorders the views to match.
        int pos1 = arrList.indexOf(item1);
        int pos2 = arrList.indexOf(item2);

        Collections.swap(arrList, pos1, pos2);
        //========= 移动 ==========
        int firstPos = listContent.indexOfChild(item1);
        int secondPos = listContent.indexOfChild(item2);

        // Both views are removed and added back. For children A, B, C with B and C switched:
        // removing both leaves A, adding C at 1 gives A, C, and adding B at indexOf(C) + 1 = 2
        // gives A, C, B.
        listContent.removeView(item1);
        listContent.removeView(item2);
        //由上至下
        if (firstPos < secondPos) {

            listContent.addView(item2, firstPos);
            listContent.addView(item1, listContent.indexOfChild(item2) + 1);
        } else {

            // Same as the branch above, with the roles reversed when item1 sits below item2.
            listContent.addView(item1, secondPos);
            listContent.addView(item2, listContent.indexOfChild(item1) + 1);
        }

    }


    //确认删除图片
    private void confirmRemoveImg(final View item) {

        // Used for every delete message, text or image; "返回" only closes the dialog.
        new AlertDialog.Builder(ForumWriteActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setTitle("确认删除吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeListView(item);
                    }
                }).setNegativeButton("返回", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }


    /**
     * ========  Activity属性 ==========
     */

    private void checkFishCaptureAttr() {
        // Category 11 shows the panel and every other id hides it, including 0.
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


    /**
     * ########## 用他来传递消息 ###########
     */
    class ForumHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);


            super.handleMessage(msg);
            // Each message carries the paragraph view in obj, except the commit message, which
            // goes straight to commitForum.
            switch (msg.what) {
                case FORUM_MOVE_UP:
                    moveUpItem((View) msg.obj);
                    break;
                case FORUM_MOVE_DOWN:
                    moveDownItem((View) msg.obj);
                    break;
                case FORUM_MOVE_DEL:
                    confirmRemoveImg((View) msg.obj);
                    break;
                case FORUM_ADD_COMMIT: //提交表单
                    commitForum();
                    break;
            }

        }
    }

    /**
     * Every path GalleryFinal returns becomes an image paragraph in list order; a null list adds
     * nothing, and a failure shows the library's error text.
     */
    private GalleryFinal.OnHanlderResultCallback mOnHanlderResultCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {

            if (resultList != null) {


                for (int i = 0; i < resultList.size(); i++) {
                    ForumImageItem imgItem = new ForumImageItem(ForumWriteActivity.this);
                    imgItem.setImageView(resultList.get(i).getPhotoPath());
                    addForumItem(imgItem);
                }
            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            Toast.makeText(ForumWriteActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
        }
    };
}
