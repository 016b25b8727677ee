/*
 * Small round avatar of a viewer that opens that viewer's info dialog when tapped. The layout is
 * inflated into the view and the tap listener attached once at construction. setData stores the
 * user and loads the avatar, so a tap reads whichever user was set last.
 */
package com.solvara.diaoyu.view.item.live;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.view.dialog.UserInfoDialog;
import com.solvara.diaoyu.view.util.GlideCircleTransform;

public class LiveWatchUserViewItem extends FrameLayout {

    private Context mContext;

    //--观看用户
    private User user;

    private View layoutView;

    private ImageView imgAvatar;

    public LiveWatchUserViewItem(Context context) {
        super(context);

        mContext = context;

        initView();
        addEventListeners();

    }

    public void setData(User data) {

        user = data;

        showDetail();
    }

    private void initView() {

        layoutView = LayoutInflater.from(getContext()).inflate(R.layout.include_live_watch_user,this);

        imgAvatar = (ImageView) layoutView.findViewById(R.id.avatar);
    }

    private void showDetail() {
        Glide.with(getContext())
                .load(user.avatar)
                .asBitmap()
                .transform(new GlideCircleTransform(getContext()))
                .into(imgAvatar);
    }

    private void addEventListeners() {

        imgAvatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                UserInfoDialog UserInfoDialog = new UserInfoDialog(mContext);
                // Only the user is given here; the other two arguments are passed as null.
                UserInfoDialog.setData(user,null,null);
                UserInfoDialog.setCanceledOnTouchOutside(true);
                UserInfoDialog.show();

            }
        });
    }
}
