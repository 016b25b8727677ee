/*
 * Binds one forum post into a list row and sends taps on the row to a detail screen. The
 * constructor looks up the child views once, hides every image slot and installs the row click
 * handler. showItem then fills the text, rating and round avatar, hides the slots again and shows
 * only the ones that match the post's image count. The post is kept in a field, so the click
 * handler always acts on the post from the latest showItem call, and showItem must run before the
 * row is tapped.
 */
package com.solvara.diaoyu.view.item.forum;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.activity.diao.DiaoDetailActivity;
import com.solvara.diaoyu.activity.store.StoreDetailActivity;
import com.solvara.diaoyu.collect.forum.ForumCollectItem;
import com.solvara.diaoyu.collect.item.DiaoDianCollectItem;
import com.solvara.diaoyu.collect.item.StoreCollectItem;
import com.solvara.diaoyu.view.util.GlideCircleTransform;

/**
 * 本地圈子，家乡版块
 */
public class LocalCityViewItemHolder {

    /**
     * Root of the row layout; every lookup in initView searches inside it, and its click listener
     * covers the whole row.
     */
    private View layoutView;
    public ImageView userAvatar;
    public TextView userNickname;

    private TextView txtTitle;
    private TextView txtContent;
    private TextView txtTime;
    private RatingBar starBar;

    private Context mContext;

    /**
     * Post from the latest showItem call; showReplyPic and the click handlers both read it.
     */
    private ForumCollectItem forumCollectItem;

    /**
     * The container holds three layouts: one full-width slot, a pair and a triple. reset hides the
     * container and all six slots.
     */
    public LinearLayout forumImageContainer;
    public ImageView forumOneImg;
    public ImageView forumBothImg1;
    public ImageView forumBothImg2;
    public ImageView forumImg1;
    public ImageView forumImg2;
    public ImageView forumImg3;

    public LocalCityViewItemHolder(View layoutView, Context context) {
        this.layoutView = layoutView;
        mContext = context;
        initView();
        // Starts with every image slot hidden, so a row that has not been bound yet shows no empty
        // image frames.
        reset();
        layoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onViewItemClick();
            }
        });
    }

    public void showItem(ForumCollectItem forumCollectItem) {
        this.forumCollectItem = forumCollectItem;
        txtTitle.setText(forumCollectItem.title);
        txtContent.setText(forumCollectItem.content);
        txtTime.setText(forumCollectItem.time);
        // Multiplying by 1.0f gives the float that setRating takes.
        starBar.setRating(forumCollectItem.score * 1.0f);
        // GlideCircleTransform crops the avatar into a circle before it is drawn into userAvatar.
        Glide.with(mContext)
                .load(forumCollectItem.avatar)
                .transform(new BitmapTransformation[]{new GlideCircleTransform(mContext)})
                .into(userAvatar);
        userNickname.setText(forumCollectItem.nickname);



        // Hiding all slots before showReplyPic matters when a holder is reused. A row that showed
        // three images and is then bound to a post with one would otherwise keep the triple
        // visible under the new single image.
        reset();
        showReplyPic();
    }

    private void reset() {
        forumImageContainer.setVisibility(View.GONE);
        forumOneImg.setVisibility(View.GONE);
        forumBothImg1.setVisibility(View.GONE);
        forumBothImg2.setVisibility(View.GONE);
        forumImg1.setVisibility(View.GONE);
        forumImg2.setVisibility(View.GONE);
        forumImg3.setVisibility(View.GONE);
    }


    private void initView() {
        userAvatar = (ImageView) layoutView.findViewById(R.id.user_img_avatar);
        userNickname = (TextView) layoutView.findViewById(R.id.user_nickname);
        txtTitle = (TextView) layoutView.findViewById(R.id.forum_title);
        txtContent = (TextView) layoutView.findViewById(R.id.forum_content);
        txtTime = (TextView) layoutView.findViewById(R.id.time);
        starBar = (RatingBar) layoutView.findViewById(R.id.start_level);

        forumImageContainer = (LinearLayout) layoutView.findViewById(R.id.forum_image_list);
        forumOneImg = (ImageView) layoutView.findViewById(R.id.forum_image_full);
        forumBothImg1 = (ImageView) layoutView.findViewById(R.id.forum_both_image_1);
        forumBothImg2 = (ImageView) layoutView.findViewById(R.id.forum_both_image_2);
        forumImg1 = (ImageView) layoutView.findViewById(R.id.forum_image_1);
        forumImg2 = (ImageView) layoutView.findViewById(R.id.forum_image_2);
        forumImg3 = (ImageView) layoutView.findViewById(R.id.forum_image_3);
    }


    /**
     * The layout depends on the image count: 1 uses the full-width slot, 2 the pair and 3 or more
     * the triple. An empty list leaves the container hidden by reset.
     */
    private void showReplyPic(){
        //图片
        if(forumCollectItem.getImageList().size() > 0){
            forumImageContainer.setVisibility(View.VISIBLE);

            if(forumCollectItem.getImageList().size() == 1){//一张大图
                // This branch needs exactly one image, so the loop only reaches index 0.
                for (int i=0; i<forumCollectItem.getImageList().size(); i++){
                    switch (i){
                        case 0:
                            forumOneImg.setVisibility(View.VISIBLE);
                            // Each layout has its own placeholder: default3 for the single image,
                            // default2 for the pair and default1 for the triple.
                            Glide.with(mContext)
                                    .load(forumCollectItem.getImageList().get(i))
                                    .asBitmap()
                                    .placeholder(R.drawable.bg_post_default3)
                                    .into(forumOneImg);
                            break;
                    }
                }
            }else if(forumCollectItem.getImageList().size() == 2){//两张图

                for (int i=0; i<forumCollectItem.getImageList().size(); i++){

                    switch (i){
                        case 0:
                            forumBothImg1.setVisibility(View.VISIBLE);
                            Glide.with(mContext)
                                    .load(forumCollectItem.getImageList().get(i))
                                    .asBitmap()
                                    .placeholder(R.drawable.bg_post_default2)
                                    .into(forumBothImg1);
                            break;
                        case 1:
                            forumBothImg2.setVisibility(View.VISIBLE);
                            Glide.with(mContext)
                                    .load(forumCollectItem.getImageList().get(i))
                                    .asBitmap()
                                    .placeholder(R.drawable.bg_post_default2)
                                    .into(forumBothImg2);
                            break;
                    }
                }
            }else if(forumCollectItem.getImageList().size() >= 3){//三张图
                // With more than three images only indices 0 to 2 match a case, and the rest fall
                // through the switch. For example, five images show only the first three.
                for (int i=0; i<forumCollectItem.getImageList().size(); i++){

                    switch (i){
                        case 0:
                            forumImg1.setVisibility(View.VISIBLE);
                            Glide.with(mContext)
                                    .load(forumCollectItem.getImageList().get(i))
                                    .asBitmap()
                                    .placeholder(R.drawable.bg_post_default1)
                                    .into(forumImg1);
                            break;
                        case 1:
                            forumImg2.setVisibility(View.VISIBLE);
                            Glide.with(mContext)
                                    .load(forumCollectItem.getImageList().get(i))
                                    .asBitmap()
                                    .placeholder(R.drawable.bg_post_default1)
                                    .into(forumImg2);

                            break;
                        case 2:
                            forumImg3.setVisibility(View.VISIBLE);
                            Glide.with(mContext)
                                    .load(forumCollectItem.getImageList().get(i))
                                    .asBitmap()
                                    .placeholder(R.drawable.bg_post_default1)
                                    .into(forumImg3);

                            break;
                    }
                }
            }
        }

    }

    //点击相关的栏目
    private void onViewItemClick() {

        // Category 60 opens the spot detail and 61 opens the store detail; any other category id
        // makes a tap do nothing. Both screens get the post's pondId as the item id.
        if( forumCollectItem.cateId == 60 ){//钓点相关
            openDiaodian();
        }else if( forumCollectItem.cateId == 61 ){//钓场相关
            openStore();
        }


    }

    //钓点相关
    private void openDiaodian() {
        // Only the id is filled in, so the detail screen receives a bare item under the key
        // "diao".
        DiaoDianCollectItem diaoItem = new DiaoDianCollectItem();
        diaoItem.id = forumCollectItem.pondId;

        Bundle b = new Bundle();
        b.putSerializable("diao", diaoItem);
        Intent intent = new Intent(mContext, DiaoDetailActivity.class);
        intent.putExtras(b);
        // NEW_TASK lets startActivity work when mContext is not an Activity, for example an
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    //钓场相关
    private void openStore() {
        // Same as openDiaodian, but the bare item goes under the key "store" to the store detail
        // screen.
        StoreCollectItem storeCollectItem = new StoreCollectItem();
        storeCollectItem.id = forumCollectItem.pondId;

        Bundle b = new Bundle();
        b.putSerializable("store", storeCollectItem);
        Intent intent = new Intent(mContext, StoreDetailActivity.class);
        intent.putExtras(b);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }



}
