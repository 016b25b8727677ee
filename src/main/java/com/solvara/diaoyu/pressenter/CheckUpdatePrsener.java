/*
 * Asks the server for the latest version info and, when its version_code exceeds the installed
 * Global.versionCode, shows a dialog with the new name and description. Choosing update starts
 * DownloadService with the download URL, and destroy stops that service if it was started.
 */
package com.solvara.diaoyu.pressenter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;
import com.solvara.diaoyu.service.DownloadService;
import com.solvara.diaoyu.view.dialog.CustomerDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新检测逻辑处理
 */
public class CheckUpdatePrsener extends BasePresenter {
    private String versionName = "", updateDesc = "";
    /**
     * Fallback download address, replaced by the server's down_url once a newer version is
     * reported.
     */
    private String downUrl = "https://www.fishapp.example/upload/app_android.apk";
    /**
     * Set only after the user taps update; destroy uses it to stop the download service.
     */
    private Intent updateIntent;

    public CheckUpdatePrsener(Context context) {
        super(context);
    }

    /**
     * 开始检测版本更新
     */
    public void startCheckVersion() {
        ServerHttp.getInstance().sendGet("https://www.fishapp.example/api/stats/version.html", new ServerCallback() {
            // Only success is overridden, so a failed request shows just ServerHttp's toast.
            @Override
            public void success(JSONObject jsonObject) {
                super.success(jsonObject);
                try {
                    int versionCode = jsonObject.getInt("version_code");
                    // Strictly greater: an equal or lower server code shows nothing.
                    if (versionCode > Global.versionCode) {
                        versionName = jsonObject.getString("version_name");
                        updateDesc = jsonObject.getString("version_desc");
                        downUrl = jsonObject.getString("down_url");
                        startUpdateVersion();
                    }
                } catch (JSONException e) {
                    // A missing or mistyped field lands here and no dialog appears; fields read
                    // before the failing one keep their new values.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void destroy() {
        if (updateIntent != null) {
            mContext.stopService(updateIntent);
        }
        super.destroy();
    }

    private void startUpdateVersion() {
        new CustomerDialog.Builder(mContext)
                .setTitle("v" + versionName)
                .setMessage(updateDesc)
                .setPositiveButton("马上更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        updateIntent =  new Intent(mContext, DownloadService.class);
                        updateIntent .putExtra("url", downUrl);
                        mContext.startService(updateIntent);
                        dialogInterface.dismiss();
                    }
                })
                .setNegativeButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).create().show();
    }
}
