/*
 * FishDialog-styled dialog that shows a ForumRewardView. setData passes the thread id, nickname,
 * avatar and post id straight to the view. The dialog closes either from its close button or when
 * the view reports back through its OnCallBackListener.
 */
package com.solvara.diaoyu.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.solvara.diaoyu.R;
import com.solvara.diaoyu.cusinterface.OnCallBackListener;
import com.solvara.diaoyu.view.item.forum.ForumRewardView;

public class ForumRewardDialog extends Dialog {
    private ForumRewardView layoutView;
    private View btnClose;
    public ForumRewardDialog(Context context) {
        super(context, R.style.FishDialog);
        initView();
        addEventListeners();
    }
    public void setData(String tid, String nick_name, String avatar, String pid)
    {
        layoutView.setData(tid, nick_name, avatar, pid);
    }
    private void initView()
    {
        layoutView = new ForumRewardView(getContext());
        // The close button is looked up in the view's inner layout before setContentView; it only
        // needs to exist before addEventListeners runs.
        btnClose = layoutView.getLayoutView().findViewById(R.id.btn_close);
        setContentView(layoutView);
    }
    private void addEventListeners()
    {
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ForumRewardDialog.this.dismiss();
            }
        });
        layoutView.setCallBack(new OnCallBackListener() {
            @Override
            public void callBack() {
                ForumRewardDialog.this.dismiss();
            }
        });
    }
}
