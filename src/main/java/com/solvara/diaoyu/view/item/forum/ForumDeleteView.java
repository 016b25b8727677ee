/*
 * Dialog body for choosing a reason to delete a forum post. The three preset reason labels work as
 * a single choice: tapping one clears the highlight on all three, highlights it and stores its
 * text. getReason returns the free-text field instead whenever that field is not empty.
 */
package com.solvara.diaoyu.view.item.forum;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solvara.diaoyu.R;

public class ForumDeleteView extends FrameLayout implements View.OnClickListener{
    private Context mContext;
    private View layoutView;

    private TextView reason1;
    private TextView reason2;
    private TextView reason3;
    private TextView reasonOther;

    /**
     * Default reason, returned when no preset is tapped and the free-text field is empty.
     */
    private String strReason = "恶意灌水";

    public ForumDeleteView(Context context) {
        super(context);
        mContext = context;

        initView();
        addEventListeners();
    }

    public String getReason() {
        // Non-empty free text also overwrites strReason, so later calls keep returning it even
        // after the field is cleared.
        if (!reasonOther.getText().toString().equals("")) {
            strReason = reasonOther.getText().toString();
        }

        return strReason;
    }

    private void initView() {
        layoutView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_forum_delete, this);
        reason1 = (TextView) layoutView.findViewById(R.id.txt_del_reason1);
        reason2 = (TextView) layoutView.findViewById(R.id.txt_del_reason2);
        reason3 = (TextView) layoutView.findViewById(R.id.txt_del_reason3);
        reasonOther = (TextView) layoutView.findViewById(R.id.txt_del_reason_other);
    }

    private void addEventListeners() {
        reason1.setOnClickListener(this);
        reason2.setOnClickListener(this);
        reason3.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txt_del_reason1:
            case R.id.txt_del_reason2:
            case R.id.txt_del_reason3:
                selectElite((TextView) view);
                break;
        }
    }

    private void selectElite(TextView txt) {
        // All three labels are reset first, so only one preset stays highlighted.
        resetEliteSelect(reason1);
        resetEliteSelect(reason2);
        resetEliteSelect(reason3);

        strReason = txt.getText().toString();

        txt.setBackgroundResource(R.drawable.bg_blue_select);
        txt.setTextColor(mContext.getResources().getColor(R.color.white));
    }

    /**
     * Unselected style: the no-select background with the normal text color.
     */
    private void resetEliteSelect(TextView txt) {
        txt.setBackgroundResource(R.drawable.bg_blue_select_no);
        txt.setTextColor(mContext.getResources().getColor(R.color.text_color));
    }
}
