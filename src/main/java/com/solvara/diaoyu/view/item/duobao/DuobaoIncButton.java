/*
 * Steps a shared count TextView up by one on each click until it reaches a cap, then tells a
 * listener. The count is kept only in the TextView's text, so other controls that edit that text
 * stay in step with this one. initButton must run first to set the cap and the click handler.
 * checkStatus swaps the background once the cap is reached.
 */
package com.solvara.diaoyu.view.item.duobao;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.solvara.diaoyu.R;
import com.solvara.diaoyu.cusinterface.OnCallBackListener;

public class DuobaoIncButton {
    private TextView txtView;
    private TextView txtCurrNumber;
    private OnCallBackListener callBackListener;
    /**
     * Default cap; initButton replaces it.
     */
    private int maxNum = 10;
    private int duration = 1;
    public DuobaoIncButton(TextView txtView,TextView currTxtView) {
        this.txtView = txtView;
        this.txtCurrNumber = currTxtView;
    }

    public void initButton(int maxNum, OnCallBackListener callBackListener){
        this.maxNum = maxNum;
        this.callBackListener = callBackListener;
        this.txtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Parses the shared text on every click, so edits made by other controls are seen;
                // non-numeric text throws NumberFormatException.
                int num = Integer.parseInt(txtCurrNumber.getText().toString());
                // At or above the cap a click only logs: with cap 10 and text "10", the text stays
                // and no callback fires.
                if(num >=maxNum){
                    Log.i("FishViewInc", "num " + num + ", max " + maxNum);
                }else{
                    num += duration;
                    txtCurrNumber.setText(""+num);
                    // Fires only after the text has really changed.
                    callBackListener.callBack();
                }
            }
        });
    }

    /**
     * Only restyles the button and leaves the value alone, so callers run it after each change.
     */
    public void checkStatus(){
        int num = Integer.parseInt(this.txtCurrNumber.getText().toString());
        if(num>=this.maxNum){
            this.txtView.setBackgroundResource(R.drawable.btn_border_gray);
        }else{
            this.txtView.setBackgroundResource(R.drawable.bg_border_gray);
        }
    }
}
