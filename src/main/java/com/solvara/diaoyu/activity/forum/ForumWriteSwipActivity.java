/*
 * Hosts a forum post editor built around a RecyclerView of ForumTempItem entries: a type 4 header
 * at position 0 that carries the title and catch attributes, type 1 text blocks, and type 2 image
 * entries holding local file paths. The user can append, insert, remove and long-press-drag
 * entries and then publish them. mHandler is handed to the adapter, and messages carrying view
 * holders drive the edits. The header's message runs setFishAttr, which binds the title and
 * attribute views, loads a draft or adds an empty text block, and starts a two-minute autosave
 * into ForumDbHelper. Publishing validates the post, walks the list with arrIndex while uploading
 * images one at a time into strContent, and then sends a single POST.
 */
package com.solvara.diaoyu.activity.forum;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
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
import com.solvara.diaoyu.cusinterface.OnCallBackListener;
import com.solvara.diaoyu.db.ForumDbHelper;
import com.solvara.diaoyu.network.MultipartRequestParams;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;
import com.solvara.diaoyu.util.Util;
import com.solvara.diaoyu.view.adapter.forum.ForumWriteAdapter;
import com.solvara.diaoyu.view.adapter.forum.RecyclerItemClickListener;
import com.solvara.diaoyu.view.adapter.forum.holder.WriteHolder;
import com.solvara.diaoyu.view.adapter.forum.holder.WriteTitleHolder;
import com.solvara.diaoyu.view.dialog.FishProgressDialog;
import com.solvara.diaoyu.view.item.forum.ForumFishingCaptureAttr;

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

public class ForumWriteSwipActivity extends BaseActivity implements View.OnClickListener {

    /**
     * msg.what codes for mHandler, which acts only on FORUM_IMG_MARK, FORUM_MOVE_DEL and
     * FORUM_TITLE_FLAG; any other value falls through to default and does nothing.
     */
    public static final int FORUM_MOVE_UP             = 201;
    public static final int FORUM_MOVE_DOWN           = 202;
    public static final int FORUM_MOVE_DEL            = 203;
    public static final int FORUM_ADD_COMMIT          = 301;
    public static final int FORUM_IMG_MARK          = 302;//论坛插入标记
    public static final int FORUM_TITLE_FLAG          = 304;

    private RecyclerView forumRecyclerView;
    private ForumWriteAdapter forumWriteAdapter;
    /**
     * Backing list shared with the adapter. Index 0 is the type 4 header added in initView, and
     * drag logic keeps it there; saving, validation and upload all skip type 4 entries.
     */
    private ArrayList<ForumTempItem> arrayList;
    private ImageButton addEditBtn;
    private ImageButton addImgBtn;
    private TextView cateTitle;
    private EditText etTitle;
    private LinearLayout forumFishingAtrContainer;
    private User user;
    private ItemTouchHelper helper;
    private FishProgressDialog fishProgressDialog;
    private TextView publistBtn;
    /**
     * 0 means no category chosen, and commitForum refuses to publish then; 11 turns on the
     * catch-attribute panel and the three-image rule.
     */
    private int cateId = 0;
    /**
     * Cursor into arrayList during upload; startUpload and the image callback advance it one entry
     * at a time until it equals the list size.
     */
    private int arrIndex = 0;
    /**
     * Draft row id in ForumDbHelper; 0 means no draft yet, so the next save inserts and stores the
     * new id, later saves update it, and a successful publish deletes it.
     */
    private int tmpSaveTid = 0;//草稿箱的tid
    /**
     * Set once publishing starts, which stops the autosave loop and the save in
     * onSaveInstanceState; image failures reset it to false.
     */
    private boolean isSubmit = false;
    private WriteTitleHolder titleViewHolder;
    private ForumFishingCaptureAttr forumFishingAttr;
    /**
     * Attribute tag string read from column 5 of the draft row and applied only for category 11.
     */
    private String captureAttrStr = "";
    private Handler loopHandler = null;
    private Runnable loopRunnable = null;
    /**
     * The same value is sent as "id" with each image upload and as "tmp_tid" with the final post,
     * which links the uploaded images to that post.
     */
    private int tmpTid;//发布用的临时tid
    /**
     * Post body assembled by startUpload: text as <p> blocks and images as {img:url} markers, in
     * list order.
     */
    private String strContent = "";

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

    @Override
    protected void initializationView(Bundle savedInstanceState) {
        super.initializationView(savedInstanceState);
        setContentView(R.layout.activity_forum_swip);
        user = Global.curr.getLoggedInUser();
        // Keeping tmpTid across recreation keeps images uploaded before and after a rotation tied
        // to the same post id.
        if (savedInstanceState != null) {
            tmpTid = savedInstanceState.getInt("tmp_tid", 0);
        } else {
            this.tmpTid = Util.createTid();
        }

        arrayList = new ArrayList<>();
        hideKeyword();
        forumDbHelper = new ForumDbHelper(getApplicationContext());
        initView();
        tmpSaveTid = getIntent().getIntExtra("tmp_id", 0);
        // Saved state wins over the launch extra, because a save during this session may have
        // created a draft row after launch.
        if (savedInstanceState != null) {
            tmpSaveTid = savedInstanceState.getInt("tmp_save_tid", tmpSaveTid);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backClickEvent();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    protected void onDestroy() {
        // Drops a pending autosave so it cannot run after the activity is destroyed.
        if (isInit) {
            loopHandler.removeCallbacks(loopRunnable);
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("tmp_tid", this.tmpTid);
        // The draft is written before tmp_save_tid is stored because the first save is what
        // assigns tmpSaveTid.
        if (!isSubmit) {
            saveForumTempContent();
        }
        outState.putInt("tmp_save_tid", tmpSaveTid);
    }

    @Override
    public void backClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                backClickEvent();
                break;
        }
    }

    /**
     * Asks about saving a draft only when the title is non-empty; with an empty title it finishes
     * at once, even if body blocks hold text.
     */
    private void backClickEvent() {
        if (!etTitle.getText().toString().equals("")) {
            new AlertDialog.Builder(this, 5)
                    .setTitle("温馨提示")
                    .setMessage("是否保存草稿？")
                    .setCancelable(false)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            saveForumTempContent();
                            dialog.dismiss();
                            finish();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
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

    /**
     * Creates the header entry and the adapter, and sets up the drag handling that reorders
     * arrayList directly.
     */
    private void initView() {
        cateTitle = (TextView)findViewById(R.id.header_title);
        addEditBtn = (ImageButton)findViewById(R.id.btn_add_text);
        addImgBtn = (ImageButton)findViewById(R.id.btn_add_img);
        publistBtn = (TextView)findViewById(R.id.header_publish);
        // Type 4 header at index 0; its holder later reports itself through FORUM_TITLE_FLAG.
        arrayList.add(new ForumTempItem(4, ""));
        forumRecyclerView = (RecyclerView)findViewById(R.id.forum_recyclerview);
        forumRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // mHandler lets the adapter's holders send insert, delete and header-ready messages back
        // to this activity.
        forumWriteAdapter = new ForumWriteAdapter(getApplicationContext(), arrayList, mHandler);
        forumRecyclerView.setAdapter(forumWriteAdapter);

        forumRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(forumRecyclerView) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {

            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder vh) {
                // The header at position 0 is never selected or dragged, but the vibration still
                // fires for every long press.
                if (vh.getLayoutPosition() != 0) {
                    ((WriteHolder)vh).select();
                    helper.startDrag(vh);
                }
                Vibrator vibrator = (Vibrator)getSystemService(Service.VIBRATOR_SERVICE);
                vibrator.vibrate(70);//vibrate for 70ms
            }
        });

        helper = new ItemTouchHelper(new ItemTouchHelper.Callback() {

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Only vertical dragging is allowed; the swipe flags are 0.
                int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                return makeMovementFlags(dragFlags, 0);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Drops onto position 0 are refused so the header stays first. The swap and
                // notifyItemMoved are done here by hand, so the list and the adapter stay in step
                // during the drag.
                if (target.getAdapterPosition() != 0) {
                    Collections.swap(arrayList, viewHolder.getAdapterPosition(), target.getAdapterPosition());
                    for (int i = 0; i < arrayList.size(); i++) {
                        Log.i("FishViewArr", i + ", data:" + arrayList.get(i).content);
                    }
                    forumWriteAdapter.notifyItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
                }
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                arrayList.remove(viewHolder.getAdapterPosition());
                forumWriteAdapter.notifyItemRemoved(viewHolder.getAdapterPosition());
            }

            @Override
            public boolean isLongPressDragEnabled() {
                return false;
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                // Gray highlight while an item is being dragged; clearView removes it when the
                // drag ends.
                if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                    viewHolder.itemView.setBackgroundColor(Color.parseColor("#dadee1"));
                }
                super.onSelectedChanged(viewHolder, actionState);
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                ((WriteHolder)viewHolder).unSelect();
                // Color 0 is fully transparent, which clears the drag highlight.
                viewHolder.itemView.setBackgroundColor(0);
            }
        });

        helper.attachToRecyclerView(forumRecyclerView);

    }

    /**
     * Called from setFishAttr, because these views live inside the header holder and are null
     * until it is bound. Each row container and its inner field get the same listener, and onClick
     * sends both to the same picker.
     */
    private void addEventListeners() {
        addEditBtn.setOnClickListener(this);
        addImgBtn.setOnClickListener(this);
        publistBtn.setOnClickListener(this);
        cateTitle.setOnClickListener(this);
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_text:
                addForumText();
                break;
            case R.id.btn_add_img:
                addForumImage();
                break;
            case R.id.header_title:
                showCateList();
                break;
            case R.id.ll_select_time:
            case R.id.fishing_attr_time:
                showSelectTime();
                break;
            case R.id.ll_select_fish: //选择鱼种
            case R.id.fishing_attr_fish:
                showSelectFish();
                break;
            case R.id.ll_select_func: //选择钓法
            case R.id.fishing_attr_func:
                showSelectFunc();
                break;
            case R.id.ll_select_pole://选择钓杆
            case R.id.fishing_attr_length:
                showSelectPole();
                break;
            case R.id.ll_select_bait:
            case R.id.fishing_attr_bait:
                showSelectBait();
                break;
            case R.id.header_publish:
                commitForum();
                break;
        }
    }

    /**
     * Deletes the draft row only when one exists, that is, when tmpSaveTid is above 0.
     */
    private void clearForumTemp() {
        if (tmpSaveTid > 0) {
            forumDbHelper.removeOne(tmpSaveTid);
        }
    }

    /**
     * Appends an empty text block at the end of the list and notifies the insert at the new last
     * index.
     */
    private void addForumText() {
        forumWriteAdapter.addItem(new ForumTempItem(1, ""));
        forumWriteAdapter.notifyItemInserted(forumWriteAdapter.getArrList().size() - 1);
        forumRecyclerView.smoothScrollToPosition(arrayList.size());
    }

    private void addForumImage() {
        // Opens GalleryFinal multi-select with request code 1001 and a limit of 20 photos; the
        // results arrive in mOnHanlderResultCallback.
        GalleryFinal.openGalleryMuti(1001, 20, mOnHanlderResultCallback);
    }

    private GalleryFinal.OnHanlderResultCallback mOnHanlderResultCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            // Each returned photo path becomes its own image entry at the end, in the order
            // GalleryFinal returned them; a null list adds nothing.
            if (resultList != null) {
                for (int i = 0; i < resultList.size(); i++) {
                    String imgPath = resultList.get(i).getPhotoPath();
                    appendForumImage(imgPath);
                }
            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            Toast.makeText(ForumWriteSwipActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
        }
    };

    private void appendForumImage(String imageUrl) {
        forumWriteAdapter.addItem(new ForumTempItem(2, imageUrl));
        forumWriteAdapter.notifyItemInserted(forumWriteAdapter.getArrList().size() - 1);
        forumRecyclerView.smoothScrollToPosition(arrayList.size());
    }

    /**
     * Request code 1000 comes back through onActivityResult to selectCategory.
     */
    private void showCateList() {
        Intent intent = new Intent(this, ForumSelectCateActivity.class);
        startActivityForResult(intent, 1000);
    }

    /**
     * 检验板块是否被选中
     */
    private void checkSelectCate() {
        // Shows the placeholder title first; selectCategory replaces it when the launch intent
        // carries a "select_cate" item.
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        setTitle("选择版块");
        if(bundle != null) {
            selectCategory(intent);
        }
    }

    /**
     * 发布版块的选择
     * @param result
     */
    private void selectCategory(Intent result) {
        // Takes the category id and title from the serialized "select_cate" extra and then
        // re-evaluates the catch-attribute panel for that category.
        ForumCateCollectItem selectCateCollect = (ForumCateCollectItem) result.getExtras().getSerializable("select_cate");
        if(selectCateCollect != null) {
            cateId = selectCateCollect.cateId;
            setTitle(selectCateCollect.title);
            checkFishCaptureAttr();
        }
    }

    /**
     * 显示选择钓饵
     */
    private void showSelectBait() {
        // Request codes 100 to 103 match the cases in onActivityResult that store the result as
        // attribute tags.
        Intent intent = new Intent(getApplicationContext(), SelectBaitActivity.class);
        startActivityForResult(intent, 100);
    }

    /**
     * 显示选择鱼种
     */
    private void showSelectFish() {
        Intent intent = new Intent(getApplicationContext(), SelectFishActivity.class);
        startActivityForResult(intent, 101);
    }

    /**
     * 显示选择钓法
     */
    private void showSelectFunc() {
        Intent intent = new Intent(getApplicationContext(), SelectFuncActivity.class);
        startActivityForResult(intent, 102);
    }

    /**
     * 显示选择钓桿
     */
    private void showSelectPole() {
        Intent intent = new Intent(getApplicationContext(), SelectPoleActivity.class);
        startActivityForResult(intent, 103);
    }

    /**
     * 显示选择日期
     */
    private void showSelectTime() {
        // The picker defaults to today and switches to the stored time tag when that tag parses.
        Calendar mycalendar = Calendar.getInstance(Locale.CHINA);
        Date mydate = new Date();
        mycalendar.setTime(mydate); //将时间设成当前系统时间
        int year = mycalendar.get(Calendar.YEAR);
        int month = mycalendar.get(Calendar.MONTH);
        int day = mycalendar.get(Calendar.DATE);

        String selectTime = forumFishingAttr.getTimeTag();
        if(selectTime != null && !selectTime.equals("")) {
            // Same pattern that onDateSet writes below. If parsing fails, the exception is logged
            // and the picker keeps today's date.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
            Date selectData = null;
            try {
                selectData = sdf.parse(selectTime);
                Calendar now = Calendar.getInstance();
                now.setTime(selectData);
                year = now.get(Calendar.YEAR);
                month = now.get(Calendar.MONTH);
                day = now.get(Calendar.DATE);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener(){
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // DatePicker months start at 0, so a monthOfYear of 0 is written as 1.
                String selectTime = year + "年" + (monthOfYear + 1) + "月" + dayOfMonth + "日";
                forumFishingAttr.setAttrTagOne("时间", selectTime);
            }
        }, year, month, day);
        datePickerDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100: //钓饵选择
                if(resultCode != RESULT_CANCELED) {
                    selectBaitResult(data);
                }
                break;
            case 103://钓桿选择
                if(resultCode != RESULT_CANCELED) {
                    selectPoleResult(data);
                }
                break;
            case 104: //钓获日期选择
                if(resultCode != RESULT_CANCELED) {
                    selectDateResult(data);
                }
                break;
            case 101: //鱼种选择
                if(resultCode != RESULT_CANCELED) {
                    selectFishResult(data);
                }
                break;
            case 102: //钓法选择
                if(resultCode != RESULT_CANCELED) {
                    selectFuncResult(data);
                }
                break;
            case 1000:  //选择板块函数
                if(resultCode != RESULT_CANCELED) {
                    selectCategory(data);
                }
                break;
        }
    }

    private void selectBaitResult(Intent data) {
        String strSelect = data.getStringExtra("select");
        forumFishingAttr.setAttrTagOne("饵料", strSelect);
    }

    private void selectFishResult(Intent data) {
        // Joins the chosen fish names with single spaces and no trailing space, so ["a","b","c"]
        // becomes "a b c" and an empty list gives "".
        ArrayList<String> selectList = data.getStringArrayListExtra("select");
        String strSelect = "";
        for (int i = 0; i < selectList.size(); i++) {
            if (i == selectList.size() - 1) {
                strSelect += selectList.get(i);
            } else {
                strSelect += selectList.get(i) + " ";
            }
        }
        forumFishingAttr.setAttrTagOne("鱼种", strSelect);
    }

    private void selectFuncResult(Intent data) {
        String strSelect = data.getStringExtra("select");
        forumFishingAttr.setAttrTagOne("钓法", strSelect);
    }

    private void selectPoleResult(Intent data) {
        String strSelect = data.getStringExtra("select");
        forumFishingAttr.setAttrTagOne("钓杆长度", strSelect);
    }

    private void selectDateResult(Intent data) {
        String strSelect = data.getStringExtra("select");
        forumFishingAttr.setAttrTagOne("时间", strSelect);
    }

    /**
     * 根据版块显示或隐藏钓获属性
     */
    private void checkFishCaptureAttr() {
        // Category 11 is the only one that shows the catch-attribute panel; it is also checked in
        // initCacheData and contentIsValid.
        if(cateId == 11) {
            showFishingCaptureAttr();
        } else {
            hideFishingCaptureAttr();
        }
    }

    /**
     * 显示发布钓获属性
     */
    private void showFishingCaptureAttr() {
        forumFishingAtrContainer.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏发布钓获属性
     */
    private void hideFishingCaptureAttr() {
        forumFishingAtrContainer.setVisibility(View.GONE);
    }

    /**
     * 在某个地方插入文本
     * @param msg msg对象
     */
    private void insertForumText(Message msg) {
        // Adds an empty text block directly after the holder that sent the message, so for a
        // holder at position 3 the new block lands at 4 and the view scrolls there.
        RecyclerView.ViewHolder viewHolder = (RecyclerView.ViewHolder)msg.obj;
        int pos = viewHolder.getAdapterPosition();
        arrayList.add(pos + 1, new ForumTempItem(1, ""));
        forumWriteAdapter.notifyItemInserted(pos + 1);
        forumRecyclerView.smoothScrollToPosition(pos + 1);
    }

    /**
     * Removes the entry at the sending holder's current adapter position and notifies the adapter.
     */
    private void removeForumItem(Message msg) {
        RecyclerView.ViewHolder viewHolder = (RecyclerView.ViewHolder)msg.obj;
        int pos = viewHolder.getAdapterPosition();
        arrayList.remove(pos);
        forumWriteAdapter.notifyItemRemoved(pos);
    }

    private ForumDbHelper forumDbHelper;



    /**
     * Runs when the header holder reports itself. It binds the title field, the attribute panel
     * and the picker views, then fills the body and starts autosave. etTitle and forumFishingAttr
     * are assigned only here.
     */
    private void setFishAttr(Message msg) {
        titleViewHolder = (WriteTitleHolder)msg.obj;
        etTitle = (EditText)titleViewHolder.getLayoutView().findViewById(R.id.forum_title);
        etTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The publish button looks enabled only while the title has at least one
                // character; commitForum still checks the title itself.
                int textSum = s.toString().length();
                if (textSum > 0) {
                    publistBtn.setTextColor(getResources().getColor(R.color.white));
                    publistBtn.setBackgroundResource(R.drawable.border_enable_corner);
                } else {
                    publistBtn.setTextColor(getResources().getColor(R.color.text_sub_content_color));
                    publistBtn.setBackgroundResource(R.drawable.border_disable_coner);
                }
            }
        });
        //钓获属性
        forumFishingAtrContainer = (LinearLayout) titleViewHolder.getLayoutView().findViewById(R.id.forum_fishing_container_detail);
        // Owns the attribute tags that the pickers set and that saving and posting read back
        // through getAttrTag.
        forumFishingAttr = new ForumFishingCaptureAttr(getApplicationContext(), forumFishingAtrContainer);


        llSelectBait = (LinearLayout) titleViewHolder.getLayoutView().findViewById(R.id.ll_select_bait);
        llSelectFish = (LinearLayout) titleViewHolder.getLayoutView().findViewById(R.id.ll_select_fish);
        llSelectFunc = (LinearLayout) titleViewHolder.getLayoutView().findViewById(R.id.ll_select_func);
        llSelectPole = (LinearLayout) titleViewHolder.getLayoutView().findViewById(R.id.ll_select_pole);
        llSelectTime = (LinearLayout) titleViewHolder.getLayoutView().findViewById(R.id.ll_select_time);

        etBait = titleViewHolder.getLayoutView().findViewById(R.id.fishing_attr_bait);
        etFish = titleViewHolder.getLayoutView().findViewById(R.id.fishing_attr_fish);
        etFunc = titleViewHolder.getLayoutView().findViewById(R.id.fishing_attr_func);
        etPole = titleViewHolder.getLayoutView().findViewById(R.id.fishing_attr_length);
        etTime = titleViewHolder.getLayoutView().findViewById(R.id.fishing_attr_time);

        addEventListeners();

        //编辑草稿状态
        int oldSize = arrayList.size();
        if (tmpSaveTid == 0) {
            arrayList.add(new ForumTempItem(1, ""));
            checkSelectCate();
        } else {
            initCacheData();
        }
        // The list was filled directly, so the adapter is told about every row added after the
        // header in one call.
        forumWriteAdapter.notifyItemRangeInserted(oldSize, arrayList.size() - oldSize);
        checkFishCaptureAttr();
        startLoopSaveContent();//开启轮询草稿机制
    }

    /**
     * Autosave every 120000 ms (two minutes). The runnable re-posts itself only while isSubmit is
     * false, so starting a submit ends the loop.
     */
    private void startLoopSaveContent() {
        loopHandler = new Handler();
        loopRunnable = new Runnable() {
            @Override
            public void run() {
                if (!isSubmit) {
                    saveForumTempContent();
                    loopHandler.postDelayed(loopRunnable, 1000 * 60 * 2);
                }
            }
        };
        loopHandler.postDelayed(loopRunnable, 1000 * 60 * 2);
    }

    /**
     * 保存草稿
     */
    private void saveForumTempContent() {
        // Reads text from bound holders where they exist, because the on-screen editor may hold
        // edits newer than the list entry. Off-screen rows fall back to the stored content.
        String title = etTitle.getText().toString();
        String tmpCaptureAttrStr = forumFishingAttr.getAttrTag();
        ArrayList<ForumTempItem> tmpList = new ArrayList<ForumTempItem>();
        boolean hasContent = false;
        for (int i = 0; i < arrayList.size(); i++) {
            int attrType = arrayList.get(i).type;
            if (attrType != 4) {
                WriteHolder viewHolder = (WriteHolder)forumRecyclerView.findViewHolderForAdapterPosition(i);
                ForumTempItem tempItem = new ForumTempItem();
                tempItem.type = arrayList.get(i).type;
                if (viewHolder == null) {
                    tempItem.content = arrayList.get(i).content;
                } else {
                    tempItem.content = viewHolder.getData();
                }
                if (!TextUtils.isEmpty(tempItem.content)) {
                    hasContent = true;
                }
                tmpList.add(tempItem);
            }
        }
        String tmpStrContent = new Gson().toJson(tmpList);
        // Nothing is written when the title is empty and every block is empty, so blank drafts
        // never create rows.
        if (title.equals("") && !hasContent) {
            return ;
        }
        // The first save inserts a row and records its id, so every later save and
        // onSaveInstanceState updates that same row.
        if (tmpSaveTid == 0) {
            forumDbHelper.insertForum(
                                    title,
                                    tmpStrContent,
                                    cateId,
                                    tmpCaptureAttrStr,
                                    1
                                );
            tmpSaveTid = forumDbHelper.getLastInsertId();
        } else {
            forumDbHelper.updateForum(tmpSaveTid, etTitle.getText().toString(),
                                       tmpStrContent, cateId, tmpCaptureAttrStr);
        }
        AppMsg.makeText(this, "已存入草稿箱", AppMsg.STYLE_CONFIRM).show();
    }

    /**
     * 初始化草稿数据
     */
    private void initCacheData() {
        // Reads title, JSON body, category and attribute tag from columns 1, 2, 4 and 5 of the
        // draft row.
        Cursor cursor = forumDbHelper.getForumById(tmpSaveTid);
        String title = cursor.getString(1);
        String tmpStrContent = cursor.getString(2);
        int tCateId = cursor.getInt(4);
        captureAttrStr = cursor.getString(5);
        cursor.close();

        Log.i("FishViewGet", "curr cate " + tCateId);
        // When the stored category is unknown, the title falls back to category 11's, while cateId
        // still keeps the stored value.
        ForumCateCollectItem cateCollectItem = Global.data.forumCateCollect.getForumCate(tCateId);
        if (cateCollectItem == null) {
            cateCollectItem = Global.data.forumCateCollect.getForumCate(11);//默认为钓获
        }

        // With no usable category the method returns before setting the title or the body, so the
        // editor stays empty.
        if (cateCollectItem == null) {
            return ;
        }
        cateId = tCateId;
        setTitle(cateCollectItem.title);
        etTitle.setText(title);
        if (cateId == 11) {
            forumFishingAttr.setAttrTag(captureAttrStr);
        }

        // The body is the JSON list written by saveForumTempContent; only text and image entries
        // are added back, after the existing header.
        ArrayList<ForumTempItem> arr = new Gson().fromJson(tmpStrContent, new TypeToken<ArrayList<ForumTempItem>> (){}.getType());

        for (int i = 0; i < arr.size(); i++) {
            ForumTempItem item = arr.get(i);
            switch (item.type) {
                case 1:
                    //插入一个文本编辑框
                    arrayList.add(item);
                    break;
                case 2:
                    //插入图片
                    arrayList.add(item);
                    break;

            }
        }
    }



    /**
     * Checks run in order: title, then category, then content. Only the first failure shows its
     * toast.
     */
    private void commitForum() {
        if (etTitle.getText().toString().equals("")) {
            Toast.makeText(getApplicationContext(), "标题不允许为空", Toast.LENGTH_SHORT).show();
        } else if (cateId == 0) {
            Toast.makeText(getApplicationContext(), "请选择类别", Toast.LENGTH_SHORT).show();
        } else {
            if (contentIsValid()) {
                // Setting isSubmit before the final save stops the autosave loop; the draft stays
                // in the database until postForumSuccess deletes it.
                isSubmit = true;
                saveForumTempContent();
                strContent = "";
                arrIndex = 0;

                // Cancelling the progress dialog resets the upload cursor and body and cancels the
                // requests in flight, so the next publish starts from the beginning.
                fishProgressDialog = showProgressDialog(new OnCallBackListener() {
                    @Override
                    public void callBack() {
                        arrIndex = 0;
                        strContent = "";
                        ServerHttp.getInstance().cancel();
                    }
                });
                startUpload();
            }
        }
    }

    /**
     * Deletes the draft, raises the cached post count and broadcasts an update intent so that
     * listeners refresh the profile, then closes.
     */
    private void postForumSuccess() {
        hideProgressDialog();
        clearForumTemp();
        Toast.makeText(getApplicationContext(), "发布成功", Toast.LENGTH_SHORT).show();
        Global.curr.getLoggedInUser().postNum++;
        //通过广播更新个人资料
        Intent intent = new Intent();
        intent.setAction("com.diaoyu365.user.login");
        intent.putExtra("action", "com.diaoyu365.user.update");
        sendBroadcast(intent);
        finish();
    }

    /**
     * Walks arrayList recursively from arrIndex. Text and header entries are handled at once,
     * while an image waits for its upload callback to advance. For [header, "hi", image, "yo"] the
     * body becomes <p>hi</p>{img:url}<p>yo</p>, and reaching the end sends the post.
     */
    private void startUpload() {
        if (arrIndex == arrayList.size()) {
            postToForum();
        } else {
            ForumTempItem item = arrayList.get(arrIndex);

            switch (item.type) {
                case 1:
                    // Text comes from the list entry and not from the holder, so only what the
                    // adapter has stored in item.content is published.
                    strContent = strContent + "<p>" + Util.replaceEnterTxt(item.content) + "</p>";
                    ++arrIndex;
                    startUpload();
                    break;
                case 2:
                    onlyUploadImage(item);
                    break;
                case 4:
                    ++arrIndex;
                    startUpload();
                    break;
            }
        }
    }

    /**
     * Sends the assembled body with title, category, attribute tag and tmpTid. A retisok of 1
     * counts as success; otherwise the server's message is shown and the dialog is hidden.
     */
    private void postToForum() {
        HashMap<String, String> para = new HashMap<>();
        para.put("uid", "" + user.uid);
        para.put("title", etTitle.getText().toString());
        para.put("msg", strContent);
        para.put("is_show", "0");
        para.put("catid", "" + cateId);
        para.put("pondid", "0");
        para.put("tmp_tid", "" + tmpTid);
        para.put("tag", forumFishingAttr.getAttrTag());
        ServerHttp.getInstance().sendPost("https://www.app-host.example/api/feed/add.html", para, new ServerCallback() {
            @Override
            public void success(JSONObject result) {
                try {
                    if (result.getInt("retisok") == 1) {
                        //上传成功
                        postForumSuccess();
                    } else {
                        String errMsg = result.getString("message");
                        Toast.makeText(ForumWriteSwipActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                        hideProgressDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideProgressDialog();
                    Toast.makeText(ForumWriteSwipActivity.this, "发布失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Uploads one image and, on success, appends its URL and resumes startUpload. Any failure
     * hides the dialog and clears isSubmit, which stops the chain at that image.
     */
    private void onlyUploadImage(ForumTempItem item) {
        //联网上传
        showUploadImageProgress(item);
        // item.content for an image entry is the local path picked in the gallery or restored from
        // a draft.
        File uploadFile = new File(item.content);
        if (!uploadFile.exists()) {
            Toast.makeText(getApplicationContext(), "本地生成图片失败", Toast.LENGTH_SHORT).show();
            hideProgressDialog();
            isSubmit = false;
        } else {
            MultipartRequestParams params = new MultipartRequestParams();
            params.put("uid", String.valueOf(user.uid));

            params.put("id", "" + tmpTid);

            params.put("resize", "2");
            params.put("file", uploadFile);

            Log.i("FishView", "upload " + item.content);

            ServerHttp.getInstance().uploadImage("https://www.app-host.example/api/upload.html", params, new ServerCallback() {
                @Override
                public void success(JSONObject result) {
                    try {
                        JSONArray arr = result.getJSONArray("img_list");
                        // Only the first URL in img_list is used; an empty list counts as a failed
                        // upload.
                        if (arr.length() < 1) {
                            //图片上传出现问题
                            hideProgressDialog();
                            isSubmit = false;
                            Toast.makeText(getApplicationContext(), "图片上传失败，请检查相应图片", Toast.LENGTH_SHORT).show();
                        } else {
                            String imgUrl = (String) arr.get(0);
                            strContent = strContent + "{img:" + imgUrl + "}";
                            ++arrIndex;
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
    }

    /**
     * Shows a 1-based position among the image entries; for the third of five images it reads
     * 图片3/5上传中.
     */
    private void showUploadImageProgress(ForumTempItem item) {
        //显示当前正在上传哪个图片
        int currIndex = 0;
        ArrayList<ForumTempItem> imgArrList = new ArrayList<>();
        for (int i = 0; i < arrayList.size(); i++) {
            ForumTempItem tmpItem = arrayList.get(i);
            if (tmpItem.type == 2) {
                imgArrList.add(tmpItem);
            }
        }
        for(int i = 0;i < imgArrList.size();i++) {
            // Matching is by object identity, so the entry must be the same instance held in
            // arrayList; if no match is found the position shows as 0.
            if(item == imgArrList.get(i)) {
                currIndex = i + 1;//图片上传索引初始0
                break;
            }
        }
        fishProgressDialog.setDesc("图片" + currIndex + "/" + imgArrList.size() + "上传中...");
    }

    /**
     * 内容发布是否有效
     * @return
     */
    private boolean contentIsValid() {
        if(cateId == 11 && !isNeedThreeImage()) {
            Toast.makeText(getApplicationContext(), "渔获请上传至少3张图片", Toast.LENGTH_SHORT).show();
            return false;
        } else if (!txtIsValid()) {
            Toast.makeText(getApplicationContext(), "内容太短", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * 钓获至少要三张图片
     * @return
     */
    private boolean isNeedThreeImage() {
        int num = 0;
        for(int i = 0;i < arrayList.size();i++) {
            int type = arrayList.get(i).type;
            if(type == 2) {
                ++num;
            }
        }
        return num >= 3;
    }

    /**
     * Joins the text of every body text block, using live holder text when a holder is bound, and
     * requires at least 10 chars in total; the count is Java String.length.
     */
    private boolean txtIsValid() {
        String str = "";
        boolean isValid = false;
        for (int i = 0; i < arrayList.size(); i++) {
            int attrType = arrayList.get(i).type;
            if (attrType != 4 && attrType != 2) {
                WriteHolder viewHolder = (WriteHolder)forumRecyclerView.findViewHolderForAdapterPosition(i);
                if (viewHolder == null) {
                    str += arrayList.get(i).content;
                } else {
                    str += viewHolder.getData();
                }
            }
        }
        if (str.length() >= 10) {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Receives the adapter's holder messages on the main thread; msg.obj is the sending holder,
     * cast to the type each case expects.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case FORUM_IMG_MARK:
                    insertForumText(msg);
                    break;
                case FORUM_MOVE_DEL:
                    removeForumItem(msg);
                    break;
                case FORUM_TITLE_FLAG: //标题标记
                    setFishAttr(msg);
                    break;
                default:
                    break;
            }
        }
    };
}
