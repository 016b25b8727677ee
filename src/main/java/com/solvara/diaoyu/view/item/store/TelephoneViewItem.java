/*
 * A row that shows a store phone number and places a call after the user confirms. setTelephone
 * supplies the number and the Activity that hosts the dialog. It must run before the row is
 * tapped, because the dialog and the call both use mActivity. On confirmation, the code either
 * requests the CALL_PHONE permission or starts the call.
 */
package com.solvara.diaoyu.view.item.store;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solvara.diaoyu.R;

public class TelephoneViewItem extends FrameLayout {

    /**
     * This is the request code passed with the permission request. The Activity receives it back
     * in its permission-result callback.
     */
    private static final int REQUEST_CALL_PHONE = 1;

    private TextView txtTelephone;
    private View layoutView;
    private String telephone;
    private Activity mActivity;

    public TelephoneViewItem(Context context) {
        super(context);
        initView();
    }

    public void setTelephone(Activity activity,String telephone){
        mActivity = activity;
        this.telephone = telephone;
        txtTelephone.setText(telephone);
    }

    private void initView(){
        // Inflating with this as the root attaches the layout inside the frame and returns the
        // frame, so the click listener covers the whole row.
        layoutView = LayoutInflater.from(getContext()).inflate(R.layout.include_telephone_item, this);
        txtTelephone = (TextView) layoutView.findViewById(R.id.diaodian_tel);

        layoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCallTel();
                Log.i("FishView"," onclick telphone");
            }
        });
    }

    private void showCallTel() {
        // The builder uses mActivity rather than getContext(), because a dialog needs an Activity
        // window to attach to.
        new AlertDialog.Builder(mActivity,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setTitle("确认拨打？")
                .setPositiveButton("确定",new DialogInterface.OnClickListener(){

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ACTION_CALL dials immediately without opening the dialer, which is why
                        // the confirmation dialog comes first. It also requires the CALL_PHONE
                        // permission, which is asked for first when it has not been granted.
                        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            // After the request, this class places no call itself. The result goes
                            // to mActivity, and a new tap goes through the dialog again.
                            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL_PHONE);
                        } else {
                            Intent intent= new Intent(Intent.ACTION_CALL);
                            // For example, telephone "12345" becomes the URI "tel:12345". Any
                            // spaces or dashes in the stored number are passed through unchanged.
                            Uri data = Uri.parse("tel:" + telephone);
                            intent.setData(data);
                            mActivity.startActivity(intent);
                        }
                    }
                }).setNegativeButton("返回",new DialogInterface.OnClickListener() {

            // The empty handler still lets the button show, and AlertDialog dismisses itself on
            // any button press.
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }
}
