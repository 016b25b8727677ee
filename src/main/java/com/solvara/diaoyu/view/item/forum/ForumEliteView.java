/*
 * Dialog body for setting a forum post's elite level and the reason for it. Level labels 1, 2 and
 * 3 plus a remove label form one single-choice group, which stores "1", "2", "3" or "0" in
 * strEliteLevel. Three preset reason labels form a second group that stores its text in strReason.
 * getEliteLevel and getReaseon read the choices back, and any non-blank text in the other-reason
 * field takes priority over the preset reason.
 */
package com.solvara.diaoyu.view.item.forum;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solvara.diaoyu.R;

public class ForumEliteView extends FrameLayout implements View.OnClickListener {
    private Context mContext;
    private View layoutView;

    private TextView elite1;
    private TextView elite2;
    private TextView elite3;
    private TextView eliteDel;

    private TextView reason1;
    private TextView reason2;
    private TextView reason3;
    private TextView reasonOhter;

    /**
     * Defaults used when nothing is tapped: level "3" and the preset reason string below.
     */
    private String strEliteLevel = "3";
    private String strReason = "新人奖励";

    public ForumEliteView(Context context) {
        super(context);
        mContext = context;

        initView();
        addEventListeners();
    }

    /**
     * Pre-selects a level: "1" to "3" highlight the matching label, while any other value is
     * stored without changing the highlight.
     */
    public void setEliteDetail(String ietLevel, String reason) {
        strEliteLevel = ietLevel;
        switch (ietLevel) {
            case "1":
                selectElite(elite1);
                break;
            case "2":
                selectElite(elite2);
                break;
            case "3":
                selectElite(elite3);
                break;
        }
    }

    public String getEliteLevel() {
        return strEliteLevel;
    }

    public String getReaseon() {
        // The text is trimmed, so an other-reason of only spaces counts as empty and the preset
        // reason is kept; non-blank text also replaces strReason for later calls.
        if (!reasonOhter.getText().toString().trim().equals("")) {
            strReason = reasonOhter.getText().toString().trim();
        }

        return strReason;
    }

    private void initView() {
        layoutView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_forum_elite, this);
        elite1 = (TextView) layoutView.findViewById(R.id.txt_elite1);
        elite2 = (TextView) layoutView.findViewById(R.id.txt_elite2);
        elite3 = (TextView) layoutView.findViewById(R.id.txt_elite3);
        eliteDel = (TextView) layoutView.findViewById(R.id.txt_elite_del);

        reason1 = (TextView) layoutView.findViewById(R.id.txt_elite_reason1);
        reason2 = (TextView) layoutView.findViewById(R.id.txt_elite_reason2);
        reason3 = (TextView) layoutView.findViewById(R.id.txt_elite_reason3);
        reasonOhter = (TextView) layoutView.findViewById(R.id.txt_elite_reason_other);
    }

    private void addEventListeners() {
        elite1.setOnClickListener(this);
        elite2.setOnClickListener(this);
        elite3.setOnClickListener(this);
        eliteDel.setOnClickListener(this);

        reason1.setOnClickListener(this);
        reason2.setOnClickListener(this);
        reason3.setOnClickListener(this);
        reasonOhter.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Any id not listed here, such as the other-reason field's own click, falls through with
        // no effect.
        switch (view.getId()) {
            case R.id.txt_elite1:
                strEliteLevel = "1";
                selectElite((TextView) view);
                break;
            case R.id.txt_elite2:
                strEliteLevel = "2";
                selectElite((TextView) view);
                break;
            case R.id.txt_elite3:
                strEliteLevel = "3";
                selectElite((TextView) view);
                break;
            case R.id.txt_elite_del:
                strEliteLevel = "0";
                selectElite((TextView) view);
                break;
            case R.id.txt_elite_reason1:
            case R.id.txt_elite_reason2:
            case R.id.txt_elite_reason3:
                selectReason((TextView) view);
                break;
        }
    }

    /**
     * Resets all four level labels before highlighting the tapped one, which keeps the level group
     * single-choice; the reason labels are left alone.
     */
    private void selectElite(TextView txt) {
        resetEliteSelect(elite1);
        resetEliteSelect(elite2);
        resetEliteSelect(elite3);
        resetEliteSelect(eliteDel);

        txt.setBackgroundResource(R.drawable.bg_blue_select);
        txt.setTextColor(mContext.getResources().getColor(R.color.white));
    }

    private void resetEliteSelect(TextView txt) {
        txt.setBackgroundResource(R.drawable.bg_blue_select_no);
        txt.setTextColor(mContext.getResources().getColor(R.color.text_color));
    }

    /**
     * Reuses resetEliteSelect on the three reason labels; the other-reason field is neither reset
     * nor highlighted.
     */
    private void selectReason(TextView txt) {
        resetEliteSelect(reason1);
        resetEliteSelect(reason2);
        resetEliteSelect(reason3);

        strReason = txt.getText().toString();

        txt.setBackgroundResource(R.drawable.bg_blue_select);
        txt.setTextColor(mContext.getResources().getColor(R.color.white));
    }
}
