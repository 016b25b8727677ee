/*
 * Binds a watcher's avatar to an existing row view: the constructor finds the image view once, and
 * each setData call loads the given user's avatar into it without any transform.
 */
package com.solvara.diaoyu.view.item.live;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.user.User;

public class LiveWatchUserViewHolder {

    //--观看用户头像

    private Context mContext;

    private View layoutView;

    private User user;

    private ImageView imgAvatar;

    public LiveWatchUserViewHolder(Context context,View view) {

        mContext = context;
        layoutView = view;
        initView();
    }

    public void setData(User user) {

        this.user = user;

        Glide.with(mContext)
                .load(user.avatar)
                .into(imgAvatar);
    }

    private void initView() {

        imgAvatar = (ImageView) layoutView.findViewById(R.id.avatar);
    }
}
