/*
 * Wraps a TextView as a preset count choice. initButton shows the number and sends each click to a
 * listener, passing this wrapper. selectIt and resetButton only swap the background and text
 * colour. Nothing here tracks which preset is chosen, so the listener must reset the other presets
 * itself.
 */
package com.solvara.diaoyu.view.item.duobao;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.duobao.DuobaoCollectItem;
import com.solvara.diaoyu.cusinterface.OnCallBackResultListener;

public class DuobaoSelectButton {
    private DuobaoCollectItem duobaoCollectItem;
    private Context mContext;
    private TextView txtView;
    private OnCallBackResultListener callBackListener;
    private int currNum = 1;
    public DuobaoSelectButton(Context mContext, TextView txtView) {
        this.mContext = mContext;
        this.txtView = txtView;
    }

    public void initButton(int num,OnCallBackResultListener callBackListener){
        // Fixed here; getSelectNum returns this value even if the shown text is changed later.
        this.currNum = num;
        this.txtView.setText(""+num);
        this.callBackListener = callBackListener;
        this.txtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the wrapper itself, so one listener can tell which preset was tapped and
                // read its number.
                callBackListener.callBack(DuobaoSelectButton.this);
            }
        });
    }

    public void resetButton() {
        this.txtView.setBackgroundResource(R.drawable.btn_border_gray);
        this.txtView.setTextColor(mContext.getResources().getColor(R.color.text_color));
    }

    public void selectIt(){
        this.txtView.setBackgroundResource(R.drawable.btn_border_red);
        this.txtView.setTextColor(mContext.getResources().getColor(R.color.red));
    }

    public int getSelectNum(){
        return this.currNum;
    }
}
