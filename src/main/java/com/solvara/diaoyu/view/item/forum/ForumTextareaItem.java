/*
 * A text entry item of type 1 whose EditText takes focus as soon as the item is created; getText
 * and setText read and replace its content.
 */
package com.solvara.diaoyu.view.item.forum;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.EditText;

import com.solvara.diaoyu.R;

public class ForumTextareaItem extends ForumBaseItem {
    private EditText text;

    public ForumTextareaItem(Context context) {
        super(context);
        type = 1;
        this.initView();
        this.initBtnView();
        this.addEventListener();
    }

    private void initView() {
        // Passing this as root attaches the inflated layout to this item and returns the item
        // itself, so layoutView is this view.
        layoutView = LayoutInflater.from(this.getContext()).inflate(R.layout.forum_item_text, this);
        text = (EditText) layoutView.findViewById(R.id.edit_desc);
        text.setFocusable(true);
        text.requestFocus();
    }

    @Override
    public String getText() {
        return text.getText().toString();
    }

    public void setText(String str) {
        text.setText(str);
    }

}
