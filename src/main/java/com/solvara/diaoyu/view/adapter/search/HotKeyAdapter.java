/*
 * Shows the caller's keyword strings as text cells and reports a tap by posting a Message with
 * what 1000 and the keyword as obj to the given Handler. The handler runs the reaction on its own
 * thread after the click returns, and a handler that also serves other senders tells these
 * messages apart by what.
 */
package com.solvara.diaoyu.view.adapter.search;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvara.diaoyu.R;

import java.util.ArrayList;

/**
 * Grid of hot search keywords. A tap sends what 1000 with the keyword as obj.
 */
public class HotKeyAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<String> keyList;
    private Handler mHandler;

    public HotKeyAdapter(Context context, ArrayList<String> keys, Handler handler) {
        mContext = context;
        keyList = keys;
        mHandler = handler;
    }

    @Override
    public int getCount() {
        return keyList.size();
    }

    @Override
    public String getItem(int position) {
        return keyList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TextView txtKey;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.hot_key_item, null);
            txtKey = (TextView) convertView.findViewById(R.id.hot_key_text);
            convertView.setTag(txtKey);
        } else {
            txtKey = (TextView) convertView.getTag();
        }
        txtKey.setText(getItem(position));
        // Set again on each bind, since a recycled cell keeps the listener of its previous
        // position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = new Message();
                msg.what = 1000;
                // The keyword is looked up when tapped, not when the cell was bound.
                msg.obj = getItem(position);
                mHandler.sendMessage(msg);
            }
        });
        return convertView;
    }
}
