package com.solvara.diaoyu.view.item.message;

/**
 * One line of a private chat. fromOther is true for a line the partner sent, false for the
 * current user's own.
 */
public class ChatMsgEntity {
    private String nickname;
    private String text;
    private boolean fromOther;
    private String avatar;

    public ChatMsgEntity(String nickname, String text, boolean fromOther, String avatar) {
        this.nickname = nickname;
        this.text = text;
        this.fromOther = fromOther;
        this.avatar = avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public String getText() {
        return text;
    }

    public boolean isFromOther() {
        return fromOther;
    }

    public String getAvatar() {
        return avatar;
    }
}
