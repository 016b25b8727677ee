/*
 * Steps a shared count TextView down by one on each click while it stays above a floor, then tells
 * a listener. The value lives only in the TextView's text, which is shared with other controls.
 * initButton must run first to set the floor and the click handler. checkStatus swaps the
 * background once the floor is reached.
 */
package com.solvara.diaoyu.view.item.duobao;

import android.view.View;
import android.widget.TextView;

import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.duobao.DuobaoCollectItem;
import com.solvara.diaoyu.cusinterface.OnCallBackListener;

public class DuobaoSubButton {
    private TextView txtView;
    private TextView txtCurrNumber;
    private DuobaoCollectItem duobaoCollectItem;
    private OnCallBackListener callBackListener;
    /**
     * Default floor; initButton replaces it.
     */
    private int minNum = 1;
    private int duration = 1;
    public DuobaoSubButton(TextView txtView,TextView currTxtView) {
        this.txtView = txtView;
        this.txtCurrNumber = currTxtView;
    }

    public void initButton(int minNum, OnCallBackListener callBackListener){
        this.minNum = minNum;
        this.callBackListener = callBackListener;
        this.txtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Parses the shared text on each click; non-numeric text throws
                // NumberFormatException.
                int num = Integer.parseInt(txtCurrNumber.getText().toString());
                // The check is strict, so with floor 1 the text "2" becomes "1", while "1" stays
                // and no callback fires.
                if(num > minNum){
                    num -= duration;
                    txtCurrNumber.setText(""+num);
                    callBackListener.callBack();
                }
            }
        });
    }

    public void checkStatus(){
        int num = Integer.parseInt(this.txtCurrNumber.getText().toString());
        // Uses <= to match the click rule: once at the floor, the button shows as unable to go
        // lower.
        if(num<=this.minNum){
            this.txtView.setBackgroundResource(R.drawable.btn_border_gray);
        }else{
            this.txtView.setBackgroundResource(R.drawable.bg_border_gray);
        }
    }
}
