/*
 * Binds one claimable coupon to a list row and lets the user claim it. The constructor finds the
 * child views and hooks the receive button, so setData can run afterwards and again whenever the
 * row is reused for another coupon. A tap sends a GET request with the user's uid and the coupon
 * id. The reply either shows the server's message or marks the coupon as held, and
 * refreshCouponStatus then swaps the ticket image and the two buttons.
 */
package com.solvara.diaoyu.view.item.mall.doupon;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.order.CouponCollectItem;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;

import org.json.JSONException;
import org.json.JSONObject;

public class DouponViewHolder {

    private View layoutView;
    private Context mContext;

    private CouponCollectItem couponCollectItem;
    /**
     * Fetched once in the constructor; its uid goes into every claim request.
     */
    private User user;

    private TextView txtTag;
    private TextView txtFee;
    private TextView txtDesc;
    private TextView txtTitle;
    private TextView btnReceive;
    private TextView btnAlreadyReceive;
    private ImageView couponImage;

    public DouponViewHolder(View layoutView, Context context) {
        this.layoutView = layoutView;
        mContext = context;
        user = Global.curr.getUser(true);
        initView();
        addEventListeners();
    }

    /**
     * Needs the views found in the constructor. Through refreshCouponStatus it also resets the
     * buttons, so a reused row drops the previous coupon's state.
     */
    public void setData(CouponCollectItem couponCollectItem) {
        this.couponCollectItem = couponCollectItem;
        txtTag.setText(this.couponCollectItem.tag);
        txtTitle.setText(this.couponCollectItem.name);
        txtDesc.setText("(" + this.couponCollectItem.desc + ")");
        // Joining with an empty string passes text, so setText never takes its resource-id
        // overload.
        txtFee.setText(this.couponCollectItem.fee + "");
        refreshCouponStatus();
    }

    private void initView() {
        txtTag = (TextView) layoutView.findViewById(R.id.coupon_tag);
        txtTitle = (TextView) layoutView.findViewById(R.id.coupon_title);
        txtDesc = (TextView) layoutView.findViewById(R.id.coupon_desc);
        txtFee = (TextView) layoutView.findViewById(R.id.coupon_fee);
        btnReceive = (TextView) layoutView.findViewById(R.id.coupon_receive);
        btnAlreadyReceive = (TextView) layoutView.findViewById(R.id.coupon_received);
        couponImage = (ImageView) layoutView.findViewById(R.id.coupon_image);
    }

    private void addEventListeners() {
        this.btnReceive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendReceiveCoupon();
            }
        });
    }

    private void sendReceiveCoupon() {
        // Disabled first so repeated taps cannot start a second request while one is pending.
        btnReceive.setEnabled(false);
        // Captured because the holder may be rebound before the reply arrives; the reply must mark
        // the coupon that was tapped.
        final CouponCollectItem claimedItem = couponCollectItem;
        String url = "https://www.shop-api.example/api/mall/receiveCoupon.html?uid=" + user.uid + "&id=" + couponCollectItem.id;
        ServerHttp.getInstance().sendGet(url, new ServerCallback() {
            @Override
            public void success(JSONObject result) {
                super.success(result);
                try {
                    int code = result.getInt("retisok");
                    String message = result.getString("message");
                    // A retisok of 0 is handled as a refusal: the message is toasted and the
                    // button enabled again. Any other value counts as a claim.
                    if (code == 0) {
                        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                        btnReceive.setEnabled(true);
                    } else {
                        claimedItem.have = true;
                        // Views are refreshed only if the row still shows the claimed coupon;
                        // otherwise just the item's flag is set, and it appears at the next bind.
                        if (couponCollectItem == claimedItem) {
                            refreshCouponStatus();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    btnReceive.setEnabled(true);
                }
            }
        });
    }

    private void refreshCouponStatus() {
        // Re-enabled on every refresh, which undoes the disable from sendReceiveCoupon.
        btnReceive.setEnabled(true);
        if(this.couponCollectItem.have){
            couponImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ticket_disabled));
            btnReceive.setVisibility(View.GONE);
            btnAlreadyReceive.setVisibility(View.VISIBLE);
        } else{
            couponImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ticket_default));
            btnReceive.setVisibility(View.VISIBLE);
            btnAlreadyReceive.setVisibility(View.GONE);
        }
    }
}
