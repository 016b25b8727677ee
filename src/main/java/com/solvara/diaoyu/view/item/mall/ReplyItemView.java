/*
 * A FrameLayout that inflates its own reply layout and binds a reply through setReply. Like
 * ReplyItemHolder, it resets the picture area and then shows a circular avatar, nickname, text and
 * time, followed by up to three pictures. It passes the view's own context to Glide instead of a
 * stored one, and loads the pictures as bitmaps.
 */
package com.solvara.diaoyu.view.item.mall;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.message.ReplyCollectItem;
import com.solvara.diaoyu.view.util.GlideCircleTransform;

public class ReplyItemView extends FrameLayout {
    private View layoutView;
    private ImageView userAvatar;
    private TextView txtNickname, txtReplyDesc, txtTime;
    private ImageView image1, image2, image3;
    private ReplyCollectItem replyCollectItem;
    private View imageContainer;

    /**
     * The layout is inflated during construction, so the child views exist before any setReply
     * call.
     */
    public ReplyItemView(@NonNull Context context) {
        super(context);
        this.initView();
    }

    /**
     * The reset must come first so a reused view drops the pictures of the previous reply.
     */
    public void setReply(ReplyCollectItem reply) {
        resetInitView();
        this.replyCollectItem = reply;
        Glide.with(getContext()).load(replyCollectItem.userAvatar).asBitmap().transform(new GlideCircleTransform(getContext())).into(userAvatar);
        txtNickname.setText(replyCollectItem.nickname);
        txtReplyDesc.setText(replyCollectItem.msg);
        txtTime.setText(replyCollectItem.time);
        showImageView();
    }

    private void showImageView() {
        // Each index up to 2 fills the matching slot. Example: with four URLs, the first three
        // fill image1 to image3, and the fourth matches no case and is dropped.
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
        // asBitmap forces a still bitmap, so an animated GIF shows only its first frame.
        Glide.with(getContext()).load(src).asBitmap().into(image);
    }



    private void initView() {
        // Inflated with this view as the root, so the layout becomes this view's child and the
        // call returns this view.
        this.layoutView = LayoutInflater.from(getContext()).inflate(R.layout.include_replay_item_product, this);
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
     * The picture slots become INVISIBLE so they keep their space, while the whole container is
     * set to GONE until showImageView finds pictures.
     */
    private void resetInitView(){
        this.imageContainer.setVisibility(View.GONE);
        this.image1.setVisibility(View.INVISIBLE);
        this.image2.setVisibility(View.INVISIBLE);
        this.image3.setVisibility(View.INVISIBLE);
    }
}
