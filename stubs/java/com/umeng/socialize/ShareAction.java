package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for Umeng share's ShareAction. Sharing goes to outside apps and services, none of which
 * is on this device, so a share ends at once in the listener's onError. The share board is real:
 * open() shows a dialog listing the display-list platforms and then the app's own buttons (label
 * from the string resource named by the button's keyword, icon from the drawable named by its
 * icon); a pick goes to the board listener (a platform with its name as word; a button with its
 * showword and a null platform), or, without a board listener, shares to the picked platform.
 */
public class ShareAction {

    private final Activity activity;
    private final List<SHARE_MEDIA> displayList = new ArrayList<>();
    private final List<String[]> buttons = new ArrayList<>();
    private ShareBoardlistener boardListener;
    private UMShareListener shareListener;
    private SHARE_MEDIA platform;
    private String title;
    private String text;
    private String targetUrl;
    private UMImage media;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList.clear();
        displayList.addAll(Arrays.asList(list));
        return this;
    }

    public ShareAction addButton(String showword, String keyword, String icon, String grayIcon) {
        buttons.add(new String[]{showword, keyword, icon});
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        boardListener = listener;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        this.media = media;
        return this;
    }

    public ShareAction withTargetUrl(String url) {
        targetUrl = url;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        shareListener = listener;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public void share() {
        if (shareListener != null) {
            shareListener.onError(platform, new IllegalStateException("no " + platform + " app on this device to share \"" + title + "\""));
        }
    }

    public void open() {
        final int platforms = displayList.size();
        final List<String> labels = new ArrayList<>();
        final List<Integer> icons = new ArrayList<>();
        Resources res = activity.getResources();
        for (SHARE_MEDIA m : displayList) {
            labels.add(m.name());
            icons.add(0);
        }
        for (String[] b : buttons) {
            int label = res.getIdentifier(b[1], "string", activity.getPackageName());
            labels.add(label != 0 ? res.getString(label) : b[1]);
            icons.add(res.getIdentifier(b[2], "drawable", activity.getPackageName()));
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, labels) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setCompoundDrawablesWithIntrinsicBounds(icons.get(position), 0, 0, 0);
                return view;
            }
        };
        new AlertDialog.Builder(activity).setTitle("分享到").setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which < platforms) {
                    SHARE_MEDIA picked = displayList.get(which);
                    if (boardListener != null) {
                        boardListener.onclick(new SnsPlatform(picked.name()), picked);
                    } else {
                        setPlatform(picked).share();
                    }
                } else if (boardListener != null) {
                    boardListener.onclick(new SnsPlatform(buttons.get(which - platforms)[0]), null);
                }
            }
        }).show();
    }
}
