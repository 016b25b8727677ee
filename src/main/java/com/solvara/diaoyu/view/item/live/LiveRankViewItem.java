/*
 * Shows one row of a live ranking: a rank marker, a round avatar, the nickname and the user's
 * spent-coin total. The layout is inflated into the view itself at construction. setData stores
 * the user and rank and then redraws every field. Ranks 1 to 3 get a medal image; any other rank,
 * including 0 or a negative value, is shown as plain number text.
 */
package com.solvara.diaoyu.view.item.live;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.view.util.GlideCircleTransform;

public class LiveRankViewItem extends FrameLayout {

    private User user;
    private int rankTip;

    private View layoutView;

    private ImageView imgRankIcon;

    private TextView txtRankTip;

    private ImageView imgAvatar;

    private TextView txtNickname;

    private TextView txtLiveCoin;

    public LiveRankViewItem(Context context) {
        super(context);

        initView();
    }

    public void setData(User user, int rank) {

        this.user = user;
        this.rankTip = rank;
        showDetail();
    }

    private void initView() {

        // With this as root and attach set, inflate returns this view itself, so the lookups below
        // search the inflated children.
        layoutView = LayoutInflater.from(getContext()).inflate(R.layout.include_live_rank_item, this);
        imgRankIcon = (ImageView) layoutView.findViewById(R.id.rank_icon);
        txtRankTip = (TextView) layoutView.findViewById(R.id.rank_txt);
        imgAvatar = (ImageView) layoutView.findViewById(R.id.avatar);
        txtNickname = (TextView) layoutView.findViewById(R.id.nickname);
        txtLiveCoin = (TextView) layoutView.findViewById(R.id.live_coin);
    }

    private void showDetail() {

        checkShowRankTip();

        Glide.with(getContext())
                .load(user.getSmallAvatar())
                .transform(new GlideCircleTransform(getContext()))
                .into(imgAvatar);

        txtNickname.setText(user.nickname);

        txtLiveCoin.setText(user.expendCoin + "");
    }

    private void checkShowRankTip() {

        // Both views are reset first, so a reused item that last showed a medal, or a number, does
        // not keep the wrong one visible.
        imgRankIcon.setVisibility(VISIBLE);
        txtRankTip.setVisibility(GONE);
        if(rankTip==1) {
            imgRankIcon.setImageResource(R.drawable.live_icon_medal_frist);
        }else if(rankTip==2) {
            imgRankIcon.setImageResource(R.drawable.live_icon_medal_second);
        }else if(rankTip==3) {
            imgRankIcon.setImageResource(R.drawable.live_icon_medal_third);
        }else {

            imgRankIcon.setVisibility(GONE);

            // For rank 7 the medal icon is hidden and the text reads "7".
            txtRankTip.setText(rankTip + "");
            txtRankTip.setVisibility(VISIBLE);
        }
    }
}
