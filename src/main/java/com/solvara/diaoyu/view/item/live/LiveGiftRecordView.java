/*
 * Shows one gift-record banner: the sender's round avatar, the nickname, a fixed label followed by
 * the gift name, the gift picture, and a count that is given a scale animation. setRecordItem
 * stores the record and immediately fills every view. Calling it again shows the next record on
 * the same view.
 */
package com.solvara.diaoyu.view.item.live;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.live.GiftRecordCollectItem;
import com.solvara.diaoyu.view.util.GlideCircleTransform;

public class LiveGiftRecordView extends FrameLayout {
    private View layoutView;
    private ImageView userAvatar;
    private TextView txtNickname;
    private TextView txtMessage;
    private TextView txtNumber;
    private GiftRecordCollectItem recordCollectItem;

    private ImageView giftPic;

    public LiveGiftRecordView(Context context) {

        super(context);
        initView();
    }

    public void setRecordItem(GiftRecordCollectItem recordItem) {
        recordCollectItem = recordItem;
        showGiftRecrodDetail();
    }


    private void initView() {
        layoutView = LayoutInflater.from(this.getContext()).inflate(R.layout.include_live_gift, this);

        userAvatar = (ImageView) layoutView.findViewById(R.id.avatar);
        txtNickname = (TextView) layoutView.findViewById(R.id.nickname);
        txtMessage = (TextView) layoutView.findViewById(R.id.message);
        giftPic = (ImageView) layoutView.findViewById(R.id.gift_pic);
        txtNumber = (TextView) layoutView.findViewById(R.id.number);
    }

    /**
     * Only the avatar goes through GlideCircleTransform; the gift picture loads as is. The count
     * text is "x1" for every record.
     */
    private void showGiftRecrodDetail() {
        Log.i("FishView", "show gift avatar " + recordCollectItem.user.avatar + "," + recordCollectItem.user.nickname + "," + recordCollectItem.giftName);
        Glide.with(getContext())
                .load(recordCollectItem.user.avatar)
                .transform(new GlideCircleTransform(getContext()))
                .into(userAvatar);
        Glide.with(getContext()).load(recordCollectItem.pic).into(giftPic);
        txtNickname.setText(recordCollectItem.user.nickname);
        txtMessage.setText("送出了" + recordCollectItem.giftName);
        txtNumber.setText("x1");


        // Scales the count from 1 to 1.8 times its size about its own centre, the 0.5 fractions of
        // its width and height.
        ScaleAnimation animation = new ScaleAnimation(1, 1.8f, 1, 1.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(250);
        animation.setInterpolator(new BounceInterpolator());

        // setAnimation attaches the animation to the view rather than calling startAnimation. The
        // listener and the 500 ms offset set further down act on the same object.
        txtNumber.setAnimation(animation);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // onAnimationEnd attaches this second animation, which runs the first one in
                // reverse: from 1.8 back to 1 over 250 ms with AccelerateInterpolator(2) and a 250
                // ms start offset. The resulting timeline is a 500 ms wait, a 250 ms bouncing
                // grow, then this shrink.
                ScaleAnimation animation2 = new ScaleAnimation(1.8f, 1, 1.8f, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                animation2.setDuration(250);
                animation2.setInterpolator(new AccelerateInterpolator(2));
                txtNumber.setAnimation(animation2);
                animation2.setStartOffset(250);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // This start offset is set after the listener, on the same animation that was already
        // attached to txtNumber.
        animation.setStartOffset(500);


    }
}
