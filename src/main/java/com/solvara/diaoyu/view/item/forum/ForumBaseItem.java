/*
 * Base view for one block in the forum post editor, whose up, down and delete buttons report to a
 * Handler. A subclass sets layoutView, then calls initBtnView and addEventListeners. setHandler
 * must be called before any click, because onClick sends a Message whose what is one of
 * ForumWriteActivity's move codes and whose obj is this item; the handler then reorders or removes
 * the block.
 */
package com.solvara.diaoyu.view.item.forum;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.solvara.diaoyu.R;
import com.solvara.diaoyu.activity.forum.ForumWriteActivity;
import com.solvara.diaoyu.cusinterface.ForumItemInterface;

public class ForumBaseItem extends FrameLayout implements View.OnClickListener, ForumItemInterface {
    protected View layoutView;

    /**
     * Kind of block, returned by getType; subclasses may change it from the default of 1.
     */
    protected int type = 1;

    protected String str;

    protected ImageButton btnUp;
    protected ImageButton btnDown;
    protected ImageButton btnDel;

    protected Handler wHandler;

    public ForumBaseItem(Context context) {
        super(context);
    }

    public int getType() {
        return this.type;
    }

    @Override
    public String getText() {
        return null;
    }

    public void setHandler(Handler handler) {
        this.wHandler = handler;
    }

    protected void initBtnView() {
        btnUp = (ImageButton) layoutView.findViewById(R.id.btn_move_up);
        btnDown = (ImageButton) layoutView.findViewById(R.id.btn_move_down);
        btnDel = (ImageButton) layoutView.findViewById(R.id.btn_move_del);
    }

    protected void addEventListener() {
        btnUp.setOnClickListener(this);
        btnDown.setOnClickListener(this);
        btnDel.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Putting this item in obj lets the handler find which block to move or delete.
        Message msg = new Message();

        switch (view.getId()) {
            case R.id.btn_move_up:
                msg.what = ForumWriteActivity.FORUM_MOVE_UP;
                msg.obj = this;
                break;
            case R.id.btn_move_down:
                msg.what = ForumWriteActivity.FORUM_MOVE_DOWN;
                msg.obj = this;
                break;
            case R.id.btn_move_del:
                msg.what = ForumWriteActivity.FORUM_MOVE_DEL;
                msg.obj = this;
                break;
        }

        wHandler.sendMessage(msg);
    }
}
