/*
 * Shows the caller's category list as name cells and reports a tap by posting a Message to the
 * given Handler instead of calling back directly. The handler tells this source apart by what 2000
 * and casts obj to ProductCateCollectItem. The message is queued, so the reaction runs on the
 * handler's thread after the click returns.
 */
package com.solvara.diaoyu.view.adapter.product;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.product.ProductCateCollectItem;

import java.util.ArrayList;

/**
 * Grid of mall categories. A tap sends what 2000 with the chosen category as obj.
 */
public class ProductCateAdapter extends BaseAdapter {

    private ArrayList<ProductCateCollectItem> cateList;
    private Activity mActivity;
    /**
     * Receives every tap message; the thread of its looper runs the reaction.
     */
    private Handler mHandler;

    public ProductCateAdapter(ArrayList<ProductCateCollectItem> list, Activity activity, Handler handler) {
        cateList = list;
        mActivity = activity;
        mHandler = handler;
    }

    @Override
    public int getCount() {
        return cateList.size();
    }

    @Override
    public ProductCateCollectItem getItem(int position) {
        return cateList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TextView txtName;
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.product_cate_item, null);
            txtName = (TextView) convertView.findViewById(R.id.product_cate_name);
            convertView.setTag(txtName);
        } else {
            txtName = (TextView) convertView.getTag();
        }
        txtName.setText(getItem(position).name);
        // Set again on every call so a recycled cell reports its current position, not the one it
        // was first made for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = new Message();
                msg.what = 2000;
                // Read at tap time, so the category sent is whatever sits at that position then.
                msg.obj = getItem(position);
                mHandler.sendMessage(msg);
            }
        });
        return convertView;
    }
}
