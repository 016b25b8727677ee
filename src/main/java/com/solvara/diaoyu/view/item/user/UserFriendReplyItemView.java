/*
 * Shows one reply as the single text "nickname: message", inflating its layout into itself; the
 * nickname part carries a clickable span built from the reply's user fields and the rest is drawn
 * in the app's text color.
 */
package com.solvara.diaoyu.view.item.user;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.message.ReplyCollectItem;
import com.solvara.diaoyu.collect.user.User;

public class UserFriendReplyItemView extends FrameLayout {

    private View layoutView;
    private TextView txtNickname;
    private ReplyCollectItem replyCollectItem;
    private TextView txtReplyContent;

    /**
     * initView runs in the constructor so txtNickname exists before setData is called.
     */
    public UserFriendReplyItemView(@NonNull Context context) {
        super(context);
        initView();
    }

    public void setData(ReplyCollectItem replyItem) {
        replyCollectItem = replyItem;

        // 昵称：HEX： #375275
        ForegroundColorSpan foregroundColorSpan1 =
                new ForegroundColorSpan(Color.parseColor("#375275"));
        ForegroundColorSpan foregroundColorSpan2 =
                new ForegroundColorSpan(getContext().getResources().getColor(R.color.text_color));

        // Equals the nickname length; e.g. nickname "Li" with message "hi" gives "Li: hi" and an
        // end position of 2.
        int nickNameEndPos = "".length() + replyItem.nickname.length();
        String strMessage = replyItem.nickname + ": " + replyItem.msg;

        // A User is built from the reply's own fields for the nickname span.
        User user = new User();
        user.uid = replyCollectItem.userId;
        user.nickname = replyCollectItem.nickname;
        user.avatar = replyCollectItem.avatar;

        SpannableStringBuilder styleBuilder = new SpannableStringBuilder(strMessage);
        styleBuilder.clearSpans();

        UserLikeClickableSpan userLikeClickableSpan =
                new UserLikeClickableSpan(user, getContext());

        // The clickable span covers only the nickname, 0 to 2 in the "Li: hi" example.
        styleBuilder.setSpan(userLikeClickableSpan, 0, nickNameEndPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The rest, ": hi" from 2 to 6 in that example, is drawn in the text color resource.
        styleBuilder.setSpan(foregroundColorSpan2, nickNameEndPos, strMessage.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        txtNickname.setText(styleBuilder);
        // Needed for the nickname span to receive taps.
        txtNickname.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void initView() {
        // Inflating with this view as root attaches the layout to the FrameLayout and returns the
        // FrameLayout itself, so layoutView is this view.
        layoutView = LayoutInflater.from(getContext()).inflate(R.layout.include_friend_reply_item, this);
        txtNickname = (TextView) layoutView.findViewById(R.id.nickname);
    }
}
