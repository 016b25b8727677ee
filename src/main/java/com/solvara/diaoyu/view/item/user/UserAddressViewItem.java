/*
 * Shows one delivery address as a list row: the name, the mobile number, the full address and a
 * default marker, with an edit icon that opens the address editor. setData binds the row, and
 * getAddress returns the bound item so the owner can read which address a row holds. A tap on the
 * edit icon sends that item to the editor and waits for a result.
 */
package com.solvara.diaoyu.view.item.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.solvara.diaoyu.R;
import com.solvara.diaoyu.activity.user.UserAddressEditActivity;
import com.solvara.diaoyu.collect.user.UserAddressCollectItem;

/**
 * <p>FileName: UserAddressViewItem</p>
 * <p>Description: 配送地址列表的item</p>
 */
public class UserAddressViewItem extends FrameLayout {

    /**
     * Kept because showEditAddress casts it to Activity; the view must be built with an Activity
     * context, otherwise the cast throws ClassCastException.
     */
    private Context mContext;
    private View layoutView;

    private TextView txtNickname;
    private TextView txtMobile;
    private TextView txtAddress;
    private RadioButton rbDefault;
    private TextView txtDefault;
    private ImageView editBtn;

    private UserAddressCollectItem userAddressCollectItem;

    public UserAddressViewItem(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    public void setData(UserAddressCollectItem userAddressCollectItem) {
        this.userAddressCollectItem = userAddressCollectItem;

        txtNickname.setText(userAddressCollectItem.nickname);
        txtMobile.setText(userAddressCollectItem.mobile);
        txtAddress.setText(userAddressCollectItem.getFullAddress());
        // Only the non-default case changes visibility; a default address keeps whatever
        // visibility the layout gives the radio button and the label.
        if (!userAddressCollectItem.isDefault) {
            rbDefault.setVisibility(View.GONE);
            txtDefault.setVisibility(View.GONE);

        }
    }

    public UserAddressCollectItem getAddress(){
        return userAddressCollectItem;
    }

    private void initView() {
        layoutView = LayoutInflater.from(getContext()).inflate(R.layout.include_address_item, this);
        txtNickname = (TextView) layoutView.findViewById(R.id.nickname);
        txtMobile = (TextView) layoutView.findViewById(R.id.user_mobile);
        txtAddress = (TextView) layoutView.findViewById(R.id.user_address);
        rbDefault = (RadioButton) layoutView.findViewById(R.id.default_radio);
        editBtn = (ImageView) layoutView.findViewById(R.id.edit_btn);
        txtDefault = (TextView) layoutView.findViewById(R.id.default_flag);

        editBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showEditAddress();
            }
        });

    }

    /**
     * Passes the bound address as the "address" extra; the result returns to the hosting
     * Activity's onActivityResult, where it can be matched by request code 1002.
     */
    private void showEditAddress(){
        Activity activity = (Activity)mContext;
        Intent intent = new Intent(activity, UserAddressEditActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("address", userAddressCollectItem);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, 1002);
    }

}
