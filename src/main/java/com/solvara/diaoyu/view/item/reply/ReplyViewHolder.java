/*
 * Binds one reply record to an already inflated row view and turns taps on it into screens.
 * showReply is the only entry point and must run before any tap, because every view field stays
 * null until initView runs. Each call looks up the child views, hides every picture slot, and
 * writes the text, rating and avatar. It then shows the first one to three pictures in one of
 * three slot groups, chosen by the picture count. Taps on the avatar open the author's home
 * screen. Taps on a picture open a preview of the whole list. Both handlers read replyCollectItem
 * when the tap happens, so they follow whichever reply was bound last.
 */
package com.solvara.diaoyu.view.item.reply;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.activity.ImagePreviewActivity;
import com.solvara.diaoyu.activity.user.UserHomeActivity;
import com.solvara.diaoyu.collect.message.ReplyCollectItem;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.view.util.GlideCircleTransform;

/**
 * The holder is itself the click listener for all six picture slots, so one onClick tells them
 * apart by view id instead of using one listener per slot.
 */
public class ReplyViewHolder implements View.OnClickListener{

    private Context mContext;
    private View layoutView;

    private ReplyCollectItem replyCollectItem;
    private ImageView imgAvatar,imgLike;
    private TextView tvNickname,tvUserLevel,tvScore,tvReplyMsg,tvReplyTime;
    private RatingBar starScore;
    /**
     * These public view fields are filled only by initView, so they are null until showReply has
     * run once.
     */
    public LinearLayout forumImageContainer;
    public ImageView forumOneImg,forumBothImg1,forumBothImg2,forumImg1,forumImg2,forumImg3;

    public ReplyViewHolder(Context context,View view){
        mContext = context;
        layoutView = view;
    }

    /**
     * initView comes first because reset and showDetail use the views it looks up. reset comes
     * before showDetail so that slots shown for an earlier reply with more pictures do not stay
     * visible when this layout is bound again.
     */
    public void showReply(ReplyCollectItem replyCollectItem){
        this.replyCollectItem = replyCollectItem;
        initView();
        reset();
        showDetail();
        addEventListeners();
    }

    /**
     * Only visibility is reset here. Text, rating and avatar are overwritten by showDetail on
     * every bind.
     */
    private void reset(){
        forumImageContainer.setVisibility(View.GONE);
        forumOneImg.setVisibility(View.GONE);
        forumBothImg1.setVisibility(View.GONE);
        forumBothImg2.setVisibility(View.GONE);
        forumImg1.setVisibility(View.GONE);
        forumImg2.setVisibility(View.GONE);
        forumImg3.setVisibility(View.GONE);
    }

    private void showDetail(){
        tvNickname.setText(replyCollectItem.nickname);
        // For example, userLevel 5 shows "LV 5", and score 4 shows "4分" in the text and four stars
        // in the RatingBar below.
        tvUserLevel.setText("LV " + replyCollectItem.userLevel);
        tvScore.setText(replyCollectItem.score + "分");
        tvReplyMsg.setText(replyCollectItem.msg);
        tvReplyTime.setText(replyCollectItem.time);
        starScore.setRating(replyCollectItem.score);

        // Glide loads the avatar asynchronously and applies GlideCircleTransform before it sets
        // the image on imgAvatar.
        Glide.with(mContext)
                .load(replyCollectItem.avatar)
                .transform(new GlideCircleTransform(mContext))
                .into(imgAvatar);

        showReplyPic();
    }

    private void addEventListeners(){
        // A new listener replaces the old one on each showReply, so binding many times never
        // stacks handlers.
        imgAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUserHome();
            }
        });
    }

    /**
     * 查看用户详情
     */
    private void showUserHome(){
        // Only the uid, avatar and nickname are copied into the User. The home screen receives it
        // as a Serializable extra under the key "user".
        User user = new User();
        user.uid = replyCollectItem.userId;
        user.avatar = replyCollectItem.avatar;
        user.nickname = replyCollectItem.nickname;

        Intent it = new Intent(mContext, UserHomeActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is not an Activity, such as
        // an application context.
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putSerializable("user",user);
        it.putExtras(bundle);
        mContext.startActivity(it);
    }


    /**
     * The lookups repeat on every showReply, and the six picture slots are given this holder as
     * their click listener each time.
     */
    private void initView(){
        imgAvatar = (ImageView) layoutView.findViewById(R.id.user_img_avatar);
        tvNickname = (TextView) layoutView.findViewById(R.id.user_nickname);
        tvUserLevel = (TextView) layoutView.findViewById(R.id.user_level);
        tvScore = (TextView) layoutView.findViewById(R.id.score);
        tvReplyMsg = (TextView) layoutView.findViewById(R.id.reply_message);
        tvReplyTime = (TextView) layoutView.findViewById(R.id.reply_time);
        starScore = (RatingBar) layoutView.findViewById(R.id.score_star);

        forumImageContainer = (LinearLayout) layoutView.findViewById(R.id.forum_image_list);
        forumOneImg = (ImageView) layoutView.findViewById(R.id.forum_image_full);
        forumBothImg1 = (ImageView) layoutView.findViewById(R.id.forum_both_image_1);
        forumBothImg2 = (ImageView) layoutView.findViewById(R.id.forum_both_image_2);
        forumImg1 = (ImageView) layoutView.findViewById(R.id.forum_image_1);
        forumImg2 = (ImageView) layoutView.findViewById(R.id.forum_image_2);
        forumImg3 = (ImageView) layoutView.findViewById(R.id.forum_image_3);
        forumOneImg.setOnClickListener(this);
        forumBothImg1.setOnClickListener(this);
        forumBothImg2.setOnClickListener(this);
        forumImg1.setOnClickListener(this);
        forumImg2.setOnClickListener(this);
        forumImg3.setOnClickListener(this);

    }

    /**
     * The layout is chosen by count: 1 picture uses the full-width slot, 2 use the pair of slots,
     * and 3 or more use the three small slots. picList must be non-null, since size() is called on
     * it directly. An empty list leaves the container hidden, because reset already set it to
     * GONE.
     */
    private void showReplyPic(){
        Log.i("FishViewReplyPic", "size " + replyCollectItem.picList.size());
        if(replyCollectItem.picList.size()>0){
            forumImageContainer.setVisibility(View.VISIBLE);
            if( replyCollectItem.picList.size()==1){
                // With a single picture the loop runs once, at index 0, so only case 0 can match.
                for (int i = 0; i < replyCollectItem.picList.size() ; i++) {
                    switch (i){
                        case 0:
                            forumOneImg.setVisibility(View.VISIBLE);
                            Glide.with(mContext)
                                    .load(replyCollectItem.picList.get(i))
                                    .asBitmap()
                                    .placeholder(R.drawable.bg_post_default3)
                                    .into(forumOneImg);
                            break;
                    }
                }
            }else if( replyCollectItem.picList.size()==2) {
                for (int i = 0; i < replyCollectItem.picList.size() ; i++) {
                    switch (i){
                        case 0:
                            forumBothImg1.setVisibility(View.VISIBLE);
                            Glide.with(mContext)
                                    .load(replyCollectItem.picList.get(i))
                                    .asBitmap()
                                    .placeholder(R.drawable.bg_post_default2)
                                    .into(forumBothImg1);
                            break;
                        case 1:
                            forumBothImg2.setVisibility(View.VISIBLE);
                            Glide.with(mContext)
                                    .load(replyCollectItem.picList.get(i))
                                    .asBitmap()
                                    .placeholder(R.drawable.bg_post_default2)
                                    .into(forumBothImg2);
                            break;
                    }
                }
            }else if(replyCollectItem.picList.size() >= 3) {

                // The loop runs over the whole list, but only indices 0 to 2 have a case. With 5
                // pictures, i = 3 and i = 4 match nothing, so only three pictures are shown.
                for (int i = 0; i < replyCollectItem.picList.size() ; i++) {
                    switch (i){
                        case 0:
                            forumImg1.setVisibility(View.VISIBLE);
                            Glide.with(mContext)
                                    .load(replyCollectItem.picList.get(i))
                                    .asBitmap()
                                    .placeholder(R.drawable.bg_post_default1)
                                    .into(forumImg1);
                            break;

                        case 1:
                            forumImg2.setVisibility(View.VISIBLE);
                            Glide.with(mContext)
                                    .load(replyCollectItem.picList.get(i))
                                    .asBitmap()
                                    .placeholder(R.drawable.bg_post_default1)
                                    .into(forumImg2);
                            break;

                        case 2:
                            forumImg3.setVisibility(View.VISIBLE);
                            Glide.with(mContext)
                                    .load(replyCollectItem.picList.get(i))
                                    .asBitmap()
                                    .placeholder(R.drawable.bg_post_default1)
                                    .into(forumImg3);
                            break;

                    }
                }
            }
        }
    }

    /**
     * The preview gets the full picture list under "image_list" and the tapped picture under
     * "curr_image", so it can open at that picture while still allowing paging through the rest.
     */
    private void startPreviewActivity(String currImage){
        Bundle info = new Bundle();
        info.putStringArrayList("image_list",replyCollectItem.picList);
        info.putString("curr_image",currImage);

        Intent it = new Intent(mContext,ImagePreviewActivity.class);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.putExtras(info);
        mContext.startActivity(it);
    }

    /**
     * Each slot id maps to a list index: full, both_1 and image_1 give 0, both_2 and image_2 give
     * 1, and image_3 gives 2. A GONE view receives no taps, so a slot is only tapped when
     * showReplyPic made it visible, which needs at least that many pictures.
     */
    @Override
    public void onClick(View v) {
        String currImage = "";
        switch (v.getId()){
            case R.id.forum_image_1:
                currImage = replyCollectItem.picList.get(0);
                break;

            case R.id.forum_image_2:
                currImage = replyCollectItem.picList.get(1);
                break;

            case R.id.forum_image_3:
                currImage = replyCollectItem.picList.get(2);
                break;

            case R.id.forum_image_full:
                currImage = replyCollectItem.picList.get(0);
                break;

            case R.id.forum_both_image_1:
                currImage = replyCollectItem.picList.get(0);
                break;

            case R.id.forum_both_image_2:
                currImage = replyCollectItem.picList.get(1);
                break;
        }

        startPreviewActivity(currImage);
    }
}
