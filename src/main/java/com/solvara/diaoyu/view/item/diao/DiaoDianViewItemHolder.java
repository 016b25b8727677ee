/*
 * Binds a DiaoDianCollectItem to a row supplied by the caller: title, description, star rating,
 * distance, picture, and a status label coloured by status. Tapping the row opens
 * DiaoDetailActivity for the item bound at that moment. initView does the view lookups and
 * listener setup once, and show can rebind the row any number of times. The three-argument
 * constructor sets isAtUser, which decides whether refreshes force the status label visible.
 */
package com.solvara.diaoyu.view.item.diao;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.activity.diao.DiaoDetailActivity;
import com.solvara.diaoyu.collect.item.DiaoDianCollectItem;

public class DiaoDianViewItemHolder {
    private Context mContext;
    private View layoutView;
    private DiaoDianCollectItem diaoDianItem;
    private ImageView image;
    private TextView title;
    private TextView desc;
    private TextView txtVerifyStatus;
    private TextView distance;
    private RatingBar startLevel;
    /**
     * Defaults to false, so rows built with the two-argument constructor never have the status
     * label forced visible.
     */
    private boolean isAtUser=false;
    public DiaoDianViewItemHolder(Context context, View layoutView) {
        this.mContext = context;
        this.layoutView = layoutView;
        initView();
    }
    public DiaoDianViewItemHolder(Context context, View layoutView,boolean isAtUser) {
        this.mContext = context;
        this.layoutView = layoutView;
        this.isAtUser=isAtUser;
        initView();
    }
    public void show(DiaoDianCollectItem diaoDianCollectItem) {
        this.diaoDianItem = diaoDianCollectItem;
        startLevel.setRating(0);
        refreshDiaoDianView();
    }

    // 加载布局 仅执行一次
    private void initView() {
        image = (ImageView) layoutView.findViewById(R.id.image);
        title = (TextView) layoutView.findViewById(R.id.title);
        desc = (TextView) layoutView.findViewById(R.id.desc);
        startLevel = (RatingBar) layoutView.findViewById(R.id.start_level);
        txtVerifyStatus = (TextView) layoutView.findViewById(R.id.verify_status);
        distance = (TextView) layoutView.findViewById(R.id.distance);
        // The listener reads diaoDianItem at click time, so it follows whatever show last bound;
        // before any show it passes null.
        layoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("diao", diaoDianItem);
                Intent intent = new Intent(mContext, DiaoDetailActivity.class);
                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });
    }

    // 刷新数据 可多次调用
    private void refreshDiaoDianView() {
        title.setText(diaoDianItem.title);
        desc.setText(diaoDianItem.desc);
        startLevel.setRating(diaoDianItem.startLeve);
        // Adds a km suffix, e.g. a distance of 12 shows as "12km".
        distance.setText(diaoDianItem.distance + "km");
        // The label is only ever made visible here. When isAtUser is false, its visibility stays
        // as the layout or an earlier change left it.
        if(isAtUser){
            txtVerifyStatus.setVisibility(View.VISIBLE);
        }
        // The bg_default_place drawable shows while Glide loads the picture.
        Glide.with(mContext).load(diaoDianItem.pic).placeholder(R.drawable.bg_default_place).into(image);
        // The status value picks the label colour: 0 uses tab_select_color, -1 uses red, and any
        // other value uses btn_color_green. The label text itself always comes from statusDesc.
        if (diaoDianItem.status == 0) {
            txtVerifyStatus.setTextColor(mContext.getResources().getColor(R.color.tab_select_color));
        } else if (diaoDianItem.status == -1) {
            txtVerifyStatus.setTextColor(mContext.getResources().getColor(R.color.red));
        } else {
            txtVerifyStatus.setTextColor(mContext.getResources().getColor(R.color.btn_color_green));
        }
        txtVerifyStatus.setText(diaoDianItem.statusDesc);
    }
}
