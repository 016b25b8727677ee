package com.solvara.diaoyu.view.item.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.solvara.diaoyu.activity.user.UserHomeActivity;
import com.solvara.diaoyu.collect.user.User;

/**
 * A user's nickname inside a text. A tap opens that user's home page with the User as a
 * Serializable extra under "user".
 */
public class UserLikeClickableSpan extends ClickableSpan {
    private User user;
    private Context mContext;

    public UserLikeClickableSpan(User user, Context context) {
        this.user = user;
        this.mContext = context;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Nicknames show in the link blue, without the underline.
        ds.setColor(Color.parseColor("#375275"));
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {
        Intent intent = new Intent(mContext, UserHomeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("user", user);
        intent.putExtras(bundle);
        // The holders may hold the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
