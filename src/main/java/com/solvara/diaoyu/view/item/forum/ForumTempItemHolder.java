/*
 * Binds one ForumListTempItem to a reused row layout and opens an editing screen when the row is
 * tapped. The constructor looks up the views and registers this object as their click listener
 * once. setData then stores the context and item, clears what an earlier binding left, and fills
 * the row: the title, the "[新贴]" flag, the category title, the formatted time, and either up to
 * three images or one text part. Tapping the row body or the edit button starts one of two write
 * activities, chosen by the item's type, with the item id passed as "tmp_id".
 */
package com.solvara.diaoyu.view.item.forum;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.activity.forum.ForumWriteShortActivity;
import com.solvara.diaoyu.activity.forum.ForumWriteSwipActivity;
import com.solvara.diaoyu.collect.forum.ForumListTempItem;
import com.solvara.diaoyu.collect.forum.ForumTempItem;
import com.solvara.diaoyu.collect.item.ForumCateCollectItem;
import com.solvara.diaoyu.config.Global;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 论坛模块帖子控件
 */

public class ForumTempItemHolder implements View.OnClickListener {
    private View layoutView;
    private TextView tvForumFlag;
    private TextView tvTitle;
    private TextView tvContent;
    private TextView btnEdit;
    private TextView btnRemove;
    private ForumListTempItem item;
    private Context context;
    private TextView tvForumTime;
    private TextView tvCateTitle;
    private LinearLayout forumAllContent;

    private LinearLayout forumImageContainer;
    private ImageView forumImage1;
    private ImageView forumImage2;
    private ImageView forumImage3;

    public ForumTempItemHolder(View layoutView) {
        this.layoutView = layoutView;
        this.initView();
        this.addEventListeners();
    }

    /**
     * Call this before any display or click: showImageList and showForumDetail both use the
     * context and item stored here.
     */
    public void setData(Context context, ForumListTempItem item) {
        this.context = context;
        this.item = item;

        resetInitContent();
        showDetail();
    }

    /**
     * Hands the remove button to the caller; onClick in this class reacts only to the row body and
     * edit button ids.
     */
    public View getRemoveBtn() {
        return this.btnRemove;
    }

    /**
     * Puts every view that showDetail may leave changed back to its default, so a holder bound to
     * a new item does not keep the old flag, text or image slots.
     */
    private void resetInitContent() {
        tvForumFlag.setText("");
        tvContent.setText("");
        tvContent.setVisibility(View.VISIBLE);
        forumImageContainer.setVisibility(View.GONE);
        forumImage1.setVisibility(View.INVISIBLE);
        forumImage2.setVisibility(View.INVISIBLE);
        forumImage3.setVisibility(View.INVISIBLE);
    }

    private void showDetail() {

        tvTitle.setText(this.item.title);

        long nowTime = System.currentTimeMillis();
        // dateline is in milliseconds and is divided down to seconds; 259200 s is three days, so
        // an item dated two days ago (172800 s) gets the flag and one dated four days ago (345600
        // s) keeps the empty text from resetInitContent.
        if ((nowTime - item.dateline) / 1000 < 3 * 24 * 60 * 60) {
            //3天内显示[新贴] 的字眼
            tvForumFlag.setText("[新贴]");
        }
        ForumCateCollectItem forumCateCollectItem = Global.data.forumCateCollect.getForumCate(item.cateId);
        if (forumCateCollectItem == null) {
            //如果分类没找到则使用分类11
            forumCateCollectItem = Global.data.forumCateCollect.getForumCate(11);
        }
        // If category 11 is also missing, the lookup yields null and the caught
        // NullPointerException leaves the category title empty.
        try {
            tvCateTitle.setText(forumCateCollectItem.title);
        } catch (NullPointerException e) {
            tvCateTitle.setText("");
        }

        //时间显示格式化
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(item.dateline);
        String curTime = dateFormat.format(date);
        tvForumTime.setText(curTime);
        checkAndShowContent();
    }

    /**
     * 需要检查是否有图片, 如果有先显示图片
     */
    private void checkAndShowContent() {
        // Placeholder text entry with empty content, shown when no non-image part replaces it.
        ForumTempItem forumTempItem = new ForumTempItem();
        forumTempItem.type = 1;
        forumTempItem.content = "";
        ArrayList<ForumTempItem> imageList = new ArrayList<ForumTempItem>();
        for (int i = 0; i < this.item.arrayList.size(); i++) {
            ForumTempItem fti = this.item.arrayList.get(i);
            if (fti.type == 2 ) {
                // The size check runs before the add, so a fifth image stops the scan and at most
                // four are collected; showImageList draws only the first three.
                if (imageList.size() > 3) {
                    break;
                }

                imageList.add(fti);
            } else if (forumTempItem.content.equals("")) {
                forumTempItem = fti;
            }
        }
        // Images take priority, and when any exist the text entry is not shown.
        if (imageList.size() > 0) {
            showImageList(imageList);
        } else {
            showContentDetail(forumTempItem);
        }

    }

    private void showContentDetail(ForumTempItem forumTempItem) {
        Log.i("FishViewShow", forumTempItem.content);
        tvContent.setVisibility(View.VISIBLE);
        forumImageContainer.setVisibility(View.GONE);
        tvContent.setText(forumTempItem.content);

    }

    /**
     * Hides the text and loads image slots by index with Glide, each showing a placeholder until
     * it loads; unused slots stay INVISIBLE from resetInitContent, so they keep their space, and a
     * fourth entry falls to the default case.
     */
    private void showImageList(ArrayList<ForumTempItem> imageList) {
        tvContent.setVisibility(View.GONE);
        forumImageContainer.setVisibility(View.VISIBLE);
        for (int i = 0; i < imageList.size(); i++) {
            switch (i) {
                case 0:
                    forumImage1.setVisibility(View.VISIBLE);
                    Glide
                            .with(context)
                            .load(imageList.get(i).content)
                            .asBitmap()
                            .placeholder(R.drawable.bg_post_default3)
                            .into(forumImage1);


                    break;
                case 1:
                    forumImage2.setVisibility(View.VISIBLE);
                    Glide
                            .with(context)
                            .load(imageList.get(i).content)
                            .asBitmap()
                            .placeholder(R.drawable.bg_post_default3)
                            .into(forumImage2);
                    break;
                case 2:
                    forumImage3.setVisibility(View.VISIBLE);
                    Glide
                            .with(context)
                            .load(imageList.get(i).content)
                            .asBitmap()
                            .placeholder(R.drawable.bg_post_default3)
                            .into(forumImage3);
                    break;
                default:
                    break;
            }
        }

    }

    private void initView() {

        tvForumFlag = (TextView) layoutView.findViewById(R.id.forum_flag);
        tvTitle = (TextView) layoutView.findViewById(R.id.forum_title);
        tvContent = (TextView) layoutView.findViewById(R.id.forum_content);
        tvCateTitle = (TextView) layoutView.findViewById(R.id.forum_cate_title);
        tvForumTime = (TextView) layoutView.findViewById(R.id.forum_time);

        forumAllContent = (LinearLayout) layoutView.findViewById(R.id.forum_all_content);
        btnEdit = (TextView) layoutView.findViewById(R.id.btn_forum_edit);
        btnRemove = (TextView) layoutView.findViewById(R.id.btn_forum_remove);

        forumImageContainer = (LinearLayout) layoutView.findViewById(R.id.forum_image_list);
        forumImage1 = (ImageView) layoutView.findViewById(R.id.forum_image_1);
        forumImage2 = (ImageView) layoutView.findViewById(R.id.forum_image_2);
        forumImage3 = (ImageView) layoutView.findViewById(R.id.forum_image_3);


    }

    /**
     * All three views share this object as their listener, so onClick tells them apart by view id.
     */
    private void addEventListeners() {
        btnEdit.setOnClickListener(this);
        btnRemove.setOnClickListener(this);
        forumAllContent.setOnClickListener(this);

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.forum_all_content:
            case R.id.btn_forum_edit: {
                showForumDetail();
                break;
            }
        }
    }

    /**
     * Type 2 opens ForumWriteShortActivity and any other type opens ForumWriteSwipActivity;
     * FLAG_ACTIVITY_NEW_TASK lets startActivity work when the stored context is not an Activity.
     */
    private void showForumDetail() {
        if(item.type == 2) {
            Intent intent = new Intent(context, ForumWriteShortActivity.class);
            intent.putExtra("tmp_id", item.id);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, ForumWriteSwipActivity.class);
            intent.putExtra("tmp_id", item.id);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

    }
}
