/*
 * Keeps three separate lists, messages, replies and likes, each filled by its own add method in
 * insertion order. The getters return the internal lists themselves, so a caller that clears or
 * changes one changes this object's state.
 */
package com.solvara.diaoyu.collect;

import com.solvara.diaoyu.collect.message.LikeItem;
import com.solvara.diaoyu.collect.message.MessageCollectItem;
import com.solvara.diaoyu.collect.message.ReplyCollectItem;

import java.util.ArrayList;

public class MessageCollect {
    private ArrayList<MessageCollectItem> messageList;
    private ArrayList<ReplyCollectItem> replyList;
    private ArrayList<LikeItem> likeList;

    /**
     * All three lists exist from construction, so the getters never return null.
     */
    public MessageCollect() {
        messageList = new ArrayList<MessageCollectItem>();
        replyList = new ArrayList<ReplyCollectItem>();
        likeList = new ArrayList<LikeItem>();
    }


    public void addMessageItem(MessageCollectItem item) {
        messageList.add(item);
    }

    public ArrayList<MessageCollectItem> getMessageList() {
        return messageList;
    }

    public void addReplyItem(ReplyCollectItem item) {
        replyList.add(item);
    }

    public ArrayList<ReplyCollectItem> getReplyList() {
        return replyList;
    }

    public void addLikeItem(LikeItem item){
        likeList.add(item);
    }

    public ArrayList<LikeItem> getLikeList() {
        return likeList;
    }
}
