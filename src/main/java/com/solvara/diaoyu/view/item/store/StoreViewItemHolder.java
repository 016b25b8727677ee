/*
 * Binds a store record to a list row and opens the store's detail screen when the row is tapped.
 * Construction looks up the views and sets the tap handler once. show can then be called any
 * number of times, and each call swaps the bound record and rewrites every field. The isAtUser
 * flag decides whether the verification-status label is forced visible.
 */
package com.solvara.diaoyu.view.item.store;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.activity.store.StoreDetailActivity;
import com.solvara.diaoyu.collect.item.StoreCollectItem;

public class StoreViewItemHolder {

    private StoreCollectItem diaoDianItem;
    private View layoutView;
    private Context mContext;
    private ImageView image;
    private TextView title,desc,txtVerifyStatus,distance;
    private RatingBar startLevel;
    /**
     * Only the three-argument constructor sets this flag. The two-argument constructor leaves it
     * false.
     */
    private boolean isAtUser = false;

    public StoreViewItemHolder(View layoutView, Context context){
        this.layoutView = layoutView;
        mContext = context;
        initView();
    }

    public StoreViewItemHolder(View layoutView, Context context,boolean isAtUser){
        this.layoutView = layoutView;
        mContext = context;
        this.isAtUser = isAtUser;
        initView();
    }

    /**
     * show must run before the row is tapped, because the click handler sends diaoDianItem as it
     * is at tap time.
     */
    public void show(StoreCollectItem diaoCollectItem){
        diaoDianItem = diaoCollectItem;
        refreshDiaoDianView();
    }

    private void initView(){
        image = (ImageView) layoutView.findViewById(R.id.image);
        title = (TextView) layoutView.findViewById(R.id.title);
        desc = (TextView) layoutView.findViewById(R.id.desc);
        startLevel = (RatingBar) layoutView.findViewById(R.id.start_level);
        txtVerifyStatus = (TextView) layoutView.findViewById(R.id.verify_status);
        distance = (TextView) layoutView.findViewById(R.id.distance);

        layoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The whole record is passed to the detail screen as a Serializable extra under
                // "store".
                bundle.putSerializable("store",diaoDianItem);

                Intent it = new Intent(mContext, StoreDetailActivity.class);
                it.putExtras(bundle);
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(it);
            }
        });
    }

    private void refreshDiaoDianView(){
        title.setText(diaoDianItem.title);
        desc.setText(diaoDianItem.desc);
        startLevel.setRating(diaoDianItem.startLeve);
        // For example, a distance of 2.5 is shown as "2.5km".
        distance.setText(diaoDianItem.distance+"km");
        Glide.with(mContext)
                .load(diaoDianItem.pic)
                .placeholder(R.drawable.bg_default_place)
                .into(image);

        // When the flag is false, visibility is left as the layout or an earlier bind set it. Only
        // the colour and text below change.
        if(isAtUser){
            txtVerifyStatus.setVisibility(View.VISIBLE);
        }
        // The colour is chosen by status: 0 uses tab_select_color, -1 uses red, and any other
        // value, such as 1, uses btn_color_green. The label text itself always comes from
        // statusDesc.
        if(diaoDianItem.status == 0){
            txtVerifyStatus.setTextColor( mContext.getResources().getColor(R.color.tab_select_color));
        }else if(diaoDianItem.status == -1){
            txtVerifyStatus.setTextColor( mContext.getResources().getColor(R.color.red));
        }else{
            txtVerifyStatus.setTextColor( mContext.getResources().getColor(R.color.btn_color_green));
        }
        txtVerifyStatus.setText(diaoDianItem.statusDesc);
    }
}
