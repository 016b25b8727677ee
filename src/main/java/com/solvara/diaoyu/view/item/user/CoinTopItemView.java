/*
 * Displays one row of a coin leaderboard: the avatar cropped to a circle, the nickname, the coins
 * earned and a rank badge. A tap on the avatar opens that user's home screen. showRankIcon binds
 * the row data, fills the views, picks the badge and attaches the listener, so it must run before
 * the avatar can be tapped.
 */
package com.solvara.diaoyu.view.item.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.activity.user.UserHomeActivity;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.collect.user.UserRankCollectItem;
import com.solvara.diaoyu.view.util.GlideCircleTransform;

/**
 * 金币排行榜item
 */
public class CoinTopItemView extends FrameLayout {

    private ImageView rankIcon;
    private ImageView userAvatar;
    private TextView tvNickname;
    private TextView tvDesc;

    private View layoutView;
    private View bottomLine;

    /**
     * Kept so that the avatar listener reads the row bound most recently.
     */
    private UserRankCollectItem userRankItem;

    public CoinTopItemView(Context context) {
        super(context);
        initView();
    }

    public void showRankIcon(UserRankCollectItem rankItem, int rank) {
        this.userRankItem = rankItem;
        showDetain();
        showCoinDetail(rank);
        addEventListeners();
    }

    /**
     * Hides the divider below the row; nothing in this class shows it again.
     */
    public void hideLine() {
        bottomLine.setVisibility(View.GONE);
    }

    private void initView() {
        layoutView = LayoutInflater.from(getContext()).inflate(R.layout.include_coin_top_item, this);
        rankIcon = (ImageView) layoutView.findViewById(R.id.coin_rank);
        userAvatar = (ImageView) layoutView.findViewById(R.id.avatar);
        tvNickname = (TextView) layoutView.findViewById(R.id.nickname);
        tvDesc = (TextView) findViewById(R.id.desc);
        bottomLine = findViewById(R.id.bottom_line);
    }

    /**
     * 增加事件监听
     */
    private void addEventListeners() {
        userAvatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds a minimal User holding only uid and avatar, which is handed to the home
                // screen as the "user" extra.
                User user = new User();
                user.uid = userRankItem.uid;
                user.avatar = userRankItem.avatar;
                Intent intent = new Intent(getContext(), UserHomeActivity.class);
                // setFlags replaces any existing flags; NEW_TASK allows the start from a Context
                // that may not be an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                Bundle bundle = new Bundle();
                bundle.putSerializable("user", user);
                intent.putExtras(bundle);
                getContext().startActivity(intent);
            }
        });

    }

    private void showDetain() {
        Glide.with(getContext()).
                load(userRankItem.avatar).
                transform(new GlideCircleTransform(getContext())).
                into(userAvatar);
        tvNickname.setText(userRankItem.nickname);
        // Wraps the coin count in fixed text; for example, coin 120 gives "赚得120个金币".
        tvDesc.setText("赚得" + userRankItem.coin + "个金币");
    }

    /**
     * rank is read as zero-based: 0 shows icon_no_1, 1 shows icon_no_2, 2 shows icon_no_3, and any
     * other value also falls back to icon_no_1.
     */
    private void showCoinDetail(int rank) {
        if (rank == 2) {
            rankIcon.setImageResource(R.drawable.icon_no_3);
        } else if (rank == 1) {
            rankIcon.setImageResource(R.drawable.icon_no_2);
        } else {
            rankIcon.setImageResource(R.drawable.icon_no_1);
        }
    }

}
