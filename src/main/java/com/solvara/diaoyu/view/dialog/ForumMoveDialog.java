/*
 * Dialog hosting a ForumMoveView that moves a forum thread to another category with a reason. The
 * caller passes the thread with setForumItem and registers a callback; on submit, that callback
 * can read getMoveCate and getReason from the view. The dialog itself does not dismiss on submit,
 * while cancel does. Both constructors call initView before addEventListeners because the submit
 * and cancel buttons come from the inflated view.
 */
package com.solvara.diaoyu.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.forum.ForumCollectItem;
import com.solvara.diaoyu.cusinterface.OnCallBackListener;
import com.solvara.diaoyu.view.item.forum.ForumMoveView;

public class ForumMoveDialog extends Dialog {
    private ForumMoveView forumMoveView;
    private TextView btnSubmit, btnCancel;
    private OnCallBackListener callBackListener;
    public ForumMoveDialog(Context context) {
        super(context);
        initView();
        addEventListeners();
    }
    public ForumMoveDialog(Context context, int theme) {
        super(context, theme);
        initView();
        addEventListeners();
    }
    public void setCallback(OnCallBackListener callback)
    {
        callBackListener = callback;
    }
    public void setForumItem(ForumCollectItem item)
    {
        forumMoveView.setForumItem(item);
    }
    public String getReason()
    {
        return forumMoveView.getReason();
    }
    public String getMoveCate(){
        // Asks the view on each call; the dialog keeps no copy of the category.
        return forumMoveView.getMoveCate();
    }
    private void initView()
    {
        forumMoveView = new ForumMoveView(getContext());
        setContentView(forumMoveView);
        btnSubmit = (TextView)forumMoveView.findViewById(R.id.submit);
        btnCancel = (TextView)forumMoveView.findViewById(R.id.cancel);
    }
    private void addEventListeners()
    {
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Submit is ignored until setCallback has supplied a listener.
                if(callBackListener != null)
                {
                    callBackListener.callBack();
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
