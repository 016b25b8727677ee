/*
 * Binds one reply row to an existing view. setData first resets the picture area. It then shows
 * the author's avatar cropped to a circle, the nickname, the text and the time, plus up to three
 * attached pictures. Resetting before each bind keeps pictures from an earlier reply off a reused
 * row.
 */
package com.solvara.diaoyu.view.item.mall;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.message.ReplyCollectItem;
import com.solvara.diaoyu.view.util.GlideCircleTransform;

public class ReplyItemHolder {
    private Context mContext;
    private View layoutView;
    private ImageView userAvatar;
    private TextView txtNickname, txtReplyDesc, txtTime;
    private ImageView image1, image2, image3;
    private ReplyCollectItem replyCollectItem;
    private View imageContainer;

    public ReplyItemHolder(Context context, View view) {
        this.layoutView = view;
        this.mContext = context;
        this.initView();
    }
    /**
     * resetInitView runs first, so slots that the new reply leaves unused are hidden again.
     */
    public void setData(ReplyCollectItem reply) {
        resetInitView();
        this.replyCollectItem = reply;
        // The avatar is loaded as a bitmap so GlideCircleTransform can crop it round.
        Glide.with(mContext).load(replyCollectItem.userAvatar).asBitmap().transform(new GlideCircleTransform(mContext)).into(userAvatar);
        txtNickname.setText(replyCollectItem.nickname);
        txtReplyDesc.setText(replyCollectItem.msg);
        txtTime.setText(replyCollectItem.time);
        showImageView();
    }

    private void showImageView() {
        // With no pictures, the container stays GONE from the reset. Pictures past the third are
        // skipped because the switch has no case for them. Example: with two URLs, image1 and
        // image2 are shown and image3 stays INVISIBLE.
        if (replyCollectItem.picList.size() > 0) {
            imageContainer.setVisibility(View.VISIBLE);
            for (int i = 0; i < replyCollectItem.picList.size(); i++) {
                switch (i) {
                    case 0:
                        showImageItem(image1, replyCollectItem.picList.get(i));
                        break;
                    case 1:
                        showImageItem(image2, replyCollectItem.picList.get(i));
                        break;
                    case 2:
                        showImageItem(image3, replyCollectItem.picList.get(i));
                        break;
                }
            }
        }
    }

    private void showImageItem(ImageView image, String src) {
        image.setVisibility(View.VISIBLE);
        // Unlike the avatar, attached pictures are loaded with no transform.
        Glide.with(mContext).load(src).into(image);
    }



    private void initView() {
        this.userAvatar = layoutView.findViewById(R.id.avatar);
        this.txtNickname = layoutView.findViewById(R.id.nickname);
        this.txtReplyDesc = layoutView.findViewById(R.id.reply_desc);
        this.txtTime = layoutView.findViewById(R.id.time);
        this.imageContainer = layoutView.findViewById(R.id.image_container);
        this.image1 = layoutView.findViewById(R.id.image1);
        this.image2 = layoutView.findViewById(R.id.image2);
        this.image3 = layoutView.findViewById(R.id.image3);
    }

    /**
     * INVISIBLE, not GONE, keeps each picture slot's space, so shown pictures stay in fixed
     * positions. Only the container is taken out of the layout.
     */
    private void resetInitView(){
        this.imageContainer.setVisibility(View.GONE);
        this.image1.setVisibility(View.INVISIBLE);
        this.image2.setVisibility(View.INVISIBLE);
        this.image3.setVisibility(View.INVISIBLE);
    }


}
