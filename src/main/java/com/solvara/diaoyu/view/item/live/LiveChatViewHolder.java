/*
 * Fills one chat row with a level label and a single text in which the sender's nickname and the
 * message get separate colour spans. The constructor finds the three text views in the given row
 * view. setData stores the chat item, creates the colour spans and dispatches on the item's type.
 * Every branch builds the same "nickname message" text and differs only in the span used for the
 * message part.
 */
package com.solvara.diaoyu.view.item.live;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.live.ChatCollectItem;

public class LiveChatViewHolder {
    private Context mContext;
    private View layoutView;


    private TextView txtUserLevel;
    private TextView txtNickname;
    private TextView txtChatMsg;

    private ChatCollectItem chatCollectItem;

    private ForegroundColorSpan colorNickname;
    private ForegroundColorSpan colorCommon;
    private ForegroundColorSpan colorSelfTalk;
    private ForegroundColorSpan colorInRoom;

    public LiveChatViewHolder(Context context, View layoutView) {
        mContext = context;
        this.layoutView = layoutView;
        initView();
    }

    /**
     * New span objects are made on every bind, so each bound text gets its own spans.
     */
    public void setData(ChatCollectItem chatCollectItem) {
        this.chatCollectItem = chatCollectItem;
        colorNickname = new ForegroundColorSpan(Color.parseColor("#FFAE22"));
        colorCommon = new ForegroundColorSpan(Color.parseColor("#9DCF22"));
        colorSelfTalk = new ForegroundColorSpan(Color.parseColor("#FFFFFF"));
        colorInRoom = new ForegroundColorSpan(Color.parseColor("#FFF10D"));
        showDetail();
    }


    private void initView() {
        txtNickname = (TextView) layoutView.findViewById(R.id.nickname);
        txtUserLevel = (TextView) layoutView.findViewById(R.id.user_level);
        txtChatMsg = (TextView) layoutView.findViewById(R.id.chat_msg);
    }


    /**
     * Types 2 and 5 go to showInRoom, 3 to showSendGiftMessage and 6 to showPlayerMessage. Every
     * other value, including unknown ones, falls to showCommonMessage.
     */
    private void showDetail() {
        switch (chatCollectItem.type) {
            case 2:
            case 5:
                showInRoom();
                break;
            case 3:
                showSendGiftMessage();
                break;
            case 6:
                showPlayerMessage();
                break;
            default:
                showCommonMessage();
                break;
        }
    }

    /**
     * Renders exactly like showCommonMessage, with colorCommon on the message part; only the type
     * that selects it differs.
     */
    private void showSendGiftMessage() {
        txtUserLevel.setText("LV." + chatCollectItem.user.level);
        int s = chatCollectItem.user.nickname.length();
        SpannableStringBuilder builder = new SpannableStringBuilder(chatCollectItem.user.nickname + " " + chatCollectItem.message);
        // Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE. The second span starts at s, so it covers
        // the separating space as well as the message. For nickname "Tom" (s = 3) and message
        // "hi", the text "Tom hi" has length 6: the nickname span runs 0 to 3 and the message span
        // 3 to 2 + 3 + 1 = 6, the end of the text.
        builder.setSpan(colorNickname, 0, s, 33);
        builder.setSpan(colorCommon, s, chatCollectItem.message.length() + s + 1, 33);
        txtChatMsg.setText(builder);
    }

    /**
     * Same layout and span ranges as the gift branch, with colorInRoom on the message part.
     */
    private void showInRoom() {
        txtUserLevel.setText("LV." + chatCollectItem.user.level);
        int s = chatCollectItem.user.nickname.length();
        SpannableStringBuilder builder = new SpannableStringBuilder(chatCollectItem.user.nickname + " " + chatCollectItem.message);
        builder.setSpan(colorNickname, 0, s, 33);
        builder.setSpan(colorInRoom, s, chatCollectItem.message.length() + s + 1, 33);
        txtChatMsg.setText(builder);
    }

    private void showCommonMessage() {
        txtUserLevel.setText("LV." + chatCollectItem.user.level);
        int s = chatCollectItem.user.nickname.length();
        SpannableStringBuilder builder = new SpannableStringBuilder(chatCollectItem.user.nickname + " " + chatCollectItem.message);
        builder.setSpan(colorNickname, 0, s, 33);
        builder.setSpan(colorCommon, s, chatCollectItem.message.length() + s + 1, 33);
        txtChatMsg.setText(builder);
    }

    /**
     * Same layout and span ranges again, with colorSelfTalk on the message part.
     */
    private void showPlayerMessage() {
        txtUserLevel.setText("LV." + chatCollectItem.user.level);
        int s = chatCollectItem.user.nickname.length();
        SpannableStringBuilder builder = new SpannableStringBuilder(chatCollectItem.user.nickname + " " + chatCollectItem.message);
        builder.setSpan(colorNickname, 0, s, 33);
        builder.setSpan(colorSelfTalk, s, chatCollectItem.message.length() + s + 1, 33);
        txtChatMsg.setText(builder);
    }

}
