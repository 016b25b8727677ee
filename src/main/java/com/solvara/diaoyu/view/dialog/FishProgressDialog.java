package com.solvara.diaoyu.view.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import com.solvara.diaoyu.R;
import com.solvara.diaoyu.cusinterface.OnCallBackListener;

/**
 * The app's waiting dialog. Back cancels it, an outside touch does not; a cancel calls the
 * listener given to setCallBack, so the caller can stop the work it waits for.
 */
public class FishProgressDialog extends ProgressDialog {
    private OnCallBackListener callBack = null;
    private TextView txtDesc;
    private String desc = null;

    public FishProgressDialog(Context context) {
        super(context);
    }

    public FishProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_fish_progress);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
        txtDesc = (TextView) findViewById(R.id.tv_load_dialog);
        // A text set before the dialog was first shown is applied now.
        if (desc != null) {
            txtDesc.setText(desc);
        }
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (callBack != null) {
                    callBack.callBack();
                }
            }
        });
    }

    public void setCallBack(OnCallBackListener callBackListener) {
        callBack = callBackListener;
    }

    /**
     * Replaces the message under the spinner, e.g. the upload progress.
     */
    public void setDesc(String str) {
        desc = str;
        if (txtDesc != null) {
            txtDesc.setText(str);
        }
    }
}
