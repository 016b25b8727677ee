/*
 * Dialog around a ForumEliteView that holds an elite level and a reason for a forum thread.
 * setForumItem prefills the view with the thread's current eliteLevel and an empty reason, and the
 * getters read the view's current values back. Submit only invokes the OnCallBackListener when one
 * is set and leaves dismissal to that callback, while cancel dismisses the dialog.
 */
package com.solvara.diaoyu.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.forum.ForumCollectItem;
import com.solvara.diaoyu.cusinterface.OnCallBackListener;
import com.solvara.diaoyu.view.item.forum.ForumEliteView;

public class ForumEliteDialog extends Dialog {
    private ForumEliteView forumEliteView;
    private TextView btnSubmit, btnCancel;
    private OnCallBackListener callBackListener = null;
    private Context mContext;
    public ForumEliteDialog(Context context) {
        super(context);
        mContext = context;
        initView();
        addEventListeners();
    }
    public ForumEliteDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
        initView();
        addEventListeners();
    }
    public void setForumItem(ForumCollectItem forumItem)
    {
        // eliteLevel becomes text by concatenation with an empty string; for example, a level of 2
        // yields "2".
        forumEliteView.setEliteDetail(forumItem.eliteLevel + "", "");
    }
    public void setCallback(OnCallBackListener callback)
    {
        callBackListener = callback;
    }
    /**
     * Returns whatever level the view holds now, as a string.
     */
    public String getEliteLevel()
    {
        return forumEliteView.getEliteLevel();
    }
    public String getReason()
    {
        return forumEliteView.getReaseon();
    }
    private void initView()
    {
        forumEliteView = new ForumEliteView(getContext());
        // The buttons are found inside forumEliteView, so setContentView and these lookups must
        // come before addEventListeners.
        setContentView(forumEliteView);
        btnSubmit = (TextView)forumEliteView.findViewById(R.id.submit);
        btnCancel = (TextView)forumEliteView.findViewById(R.id.cancel);
    }
    private void addEventListeners()
    {
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
