/*
 * Binds one draw entry to a row view: a title with a colored index prefix, total and remaining
 * counts, a progress bar, the first picture, a status label and a fund-type label. Views are
 * looked up and the click listener attached once, in the constructor. setData then swaps in the
 * entry and redraws, so one holder serves many positions. A click opens the login screen when no
 * user is logged in; otherwise it opens the detail screen for the currently bound entry.
 */
package com.solvara.diaoyu.view.adapter.duobao;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.activity.LoginActivity;
import com.solvara.diaoyu.activity.duobao.DuobaoDetailActivity;
import com.solvara.diaoyu.collect.duobao.DuobaoCollectItem;
import com.solvara.diaoyu.config.Global;

public class DuobaoViewHolder {
    private Context mContext;
    private TextView txtTitle;
    private TextView txtTotalNum;
    private TextView txtPlayNum;
    private TextView txtDuobaoButton;
    private ProgressBar progressBar;
    private ImageView duobaoImage;
    private TextView txtFundType;
    private View layoutView;//当前夺宝view
    private DuobaoCollectItem duobaoCollectItem;//夺宝 数据
    public DuobaoViewHolder(Context context, View view) {
        this.mContext = context;
        this.layoutView = view;
        initView();
        addEventListeners();
    }

    public void setData(DuobaoCollectItem duobaoCollectItem) {
        this.duobaoCollectItem = duobaoCollectItem;
        // Cleared before each redraw because showDuobaoDetail sets this label only when fundType
        // is 2. Without this, a recycled row would keep the text from its earlier entry.
        txtFundType.setText("");
        showDuobaoDetail();
    }

    private void initView() {
        txtTitle = (TextView) layoutView.findViewById(R.id.title);
        txtTotalNum = (TextView) layoutView.findViewById(R.id.txt_total_num);
        txtPlayNum = (TextView) layoutView.findViewById(R.id.txt_play_num);
        txtDuobaoButton = (TextView) layoutView.findViewById(R.id.duobao_button);
        progressBar = (ProgressBar) layoutView.findViewById(R.id.progress_bar);
        duobaoImage = (ImageView) layoutView.findViewById(R.id.duobao_image);
        txtFundType = (TextView) layoutView.findViewById(R.id.fund_type);
    }

    private void addEventListeners() {
        layoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is read at click time, so the id sent belongs to the entry last passed
                // to setData.
                if (Global.curr.getLoggedInUser()==null) {
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    mContext.startActivity(intent);
                }else{
                    Intent intent = new Intent(mContext, DuobaoDetailActivity.class);
                    // Passed under the key duobao_id for the detail screen to read.
                    intent.putExtra("duobao_id", duobaoCollectItem.duobaoId);
                    mContext.startActivity(intent);
                }

            }
        });
    }

    //显示夺宝信息
    private void showDuobaoDetail() {
        showDuobaoTitle();
        txtTotalNum.setText(duobaoCollectItem.totalNum + "");
        // Shows the places left, e.g. a total of 100 with 30 taken displays 70, while the bar
        // shows 30 of 100.
        txtPlayNum.setText((duobaoCollectItem.totalNum - duobaoCollectItem.playNum) + "");
        progressBar.setMax(duobaoCollectItem.totalNum);
        progressBar.setProgress(duobaoCollectItem.playNum);
        Glide.with(mContext)
                .load(duobaoCollectItem.firstPic)
                .into(duobaoImage);
        if (duobaoCollectItem.fundType == 2) {
            txtFundType.setText("金币抽奖");
        }
    }

    private void showDuobaoTitle() {
        // Span bounds come from the index length. An index of 4 characters and a title of 3 give
        // an 8-character text: the first span covers 0 to 4 and the second covers 4 to 8,
        // including the space.
        int len = duobaoCollectItem.index.length();
        ForegroundColorSpan styleSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_duobao));
        ForegroundColorSpan blaSpan = new ForegroundColorSpan(Color.parseColor("#212121"));

        SpannableStringBuilder builder = new SpannableStringBuilder(duobaoCollectItem.index + " " + duobaoCollectItem.title);
        builder.setSpan(styleSpan, 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(blaSpan, len, len + duobaoCollectItem.title.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        txtTitle.setText(builder);

        // Statuses 0 to 3 each set a label; any other value leaves the button text from the
        // previous binding.
        switch (duobaoCollectItem.status) {
            case 0:
                txtDuobaoButton.setText("未开始");
                break;
            case 1:
                txtDuobaoButton.setText("进行中");
                break;
            case 2:
                txtDuobaoButton.setText("已结束");
                break;
            case 3:
                txtDuobaoButton.setText("开奖中");
                break;
            default:
                break;
        }
    }
}
