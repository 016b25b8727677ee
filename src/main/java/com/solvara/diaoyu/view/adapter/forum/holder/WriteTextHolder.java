/*
 * Shows one editable text row of a draft post and keeps the bound ForumTempItem in step with what
 * the user types. Because of this, the adapter's list holds the latest text even after the view is
 * recycled. The delete button sends the holder to the host's Handler for removal.
 */
package com.solvara.diaoyu.view.adapter.forum.holder;

import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solvara.diaoyu.R;
import com.solvara.diaoyu.activity.forum.ForumWriteSwipActivity;
import com.solvara.diaoyu.collect.forum.ForumTempItem;

public class WriteTextHolder extends WriteHolder implements View.OnClickListener {
    private View layoutView;
    private Handler mHandler;
    private TextView txtDesc;
    private ImageButton btnTextDel;
    private View forumTxtView;
    private View forumTxtThumbView;

    private ForumTempItem forumTempItem;
    public WriteTextHolder(View itemView, Handler handler) {
        super(itemView);
        this.layoutView = itemView;
        this.mHandler = handler;

        initView();
        addEventListeners();
    }

    @Override
    public void setData(ForumTempItem forumTempItem) {
        // The item must be assigned before setText. setText fires afterTextChanged, which writes
        // into forumTempItem, so the reverse order would copy this row's text into the previously
        // bound item.
        this.forumTempItem = forumTempItem;
        this.txtDesc.setText(forumTempItem.content);
    }

    @Override
    public String getData() {
        // Reads the live view text, which afterTextChanged keeps equal to forumTempItem.content.
        return this.txtDesc.getText().toString();
    }

    @Override
    public void select() {

    }

    @Override
    public void unSelect() {

    }

    private void initView(){
        this.txtDesc = (TextView) this.layoutView.findViewById(R.id.edit_desc);
        this.btnTextDel = (ImageButton) this.layoutView.findViewById(R.id.btn_move_del);
        this.forumTxtView = this.layoutView.findViewById(R.id.forum_txt);
        this.forumTxtThumbView = this.layoutView.findViewById(R.id.forum_thumb_txt);

        this.txtDesc.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            public void afterTextChanged(Editable s) {
                // Each edit overwrites the item's content with the full current text, including
                // the change that setData's own setText triggers.
                forumTempItem.content =  s.toString();
            }
        });


    }

    private void addEventListeners(){
        this.btnTextDel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_move_del:
                removeSelf();
                break;
        }
    }

    private void removeSelf() {
        Message message = new Message();
        // asks the host to remove this item
        message.what = ForumWriteSwipActivity.FORUM_MOVE_DEL;
        // The host receives this holder as the message object, which tells it which row to remove.
        message.obj = this;
        this.mHandler.sendMessage(message);
    }
}
