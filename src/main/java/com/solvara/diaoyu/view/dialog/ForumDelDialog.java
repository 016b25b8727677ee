/*
 * Dialog wrapping a ForumDeleteView that collects a reason. Submit does not close the dialog; it
 * only calls the registered OnCallBackListener, which can read getReason and decide when to
 * dismiss. Cancel dismisses directly. Both constructors build the view before attaching listeners,
 * because the buttons are looked up inside the ForumDeleteView.
 */
package com.solvara.diaoyu.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.solvara.diaoyu.R;
import com.solvara.diaoyu.cusinterface.OnCallBackListener;
import com.solvara.diaoyu.view.item.forum.ForumDeleteView;

public class ForumDelDialog extends Dialog {
    private ForumDeleteView forumDeleteView;
    private TextView btnSubmit, btnCancel;
    private OnCallBackListener callBackListener;
    public ForumDelDialog(Context context) {
        super(context);
        initView();
        addEventListeners();
    }
    public ForumDelDialog(Context context, int theme) {
        super(context, theme);
        initView();
        addEventListeners();
    }
    public void setCallback(OnCallBackListener callback)
    {
        callBackListener = callback;
    }
    public String getReason()
    {
        // Reads the reason from the view at call time, so it reflects the current input.
        return forumDeleteView.getReason();
    }
    private void initView()
    {
        forumDeleteView = new ForumDeleteView(getContext());
        setContentView(forumDeleteView);
        btnSubmit = (TextView)forumDeleteView.findViewById(R.id.submit);
        btnCancel = (TextView)forumDeleteView.findViewById(R.id.cancel);
    }
    private void addEventListeners()
    {
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no callback set, submit does nothing.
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
