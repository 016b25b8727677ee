package com.solvara.diaoyu.view.adapter.mall;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.solvara.diaoyu.R;
import com.solvara.diaoyu.activity.mall.order.OrderDetailActivity;
import com.solvara.diaoyu.collect.order.OrderCollectItem;
import com.solvara.diaoyu.view.item.mall.order.OrderItemHolder;

import java.util.ArrayList;

/**
 * One card per order, bound by OrderItemHolder. The list is the caller's own, so orders it adds
 * show after notifyDataSetChanged.
 */
public class OrderAdapter extends BaseAdapter {

    private ArrayList<OrderCollectItem> orderList;
    private Activity mActivity;

    public OrderAdapter(ArrayList<OrderCollectItem> list, Activity activity) {
        orderList = list;
        mActivity = activity;
    }

    @Override
    public int getCount() {
        return orderList.size();
    }

    @Override
    public OrderCollectItem getItem(int position) {
        return orderList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderItemHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.order_list_item, null);
            holder = new OrderItemHolder(convertView, mActivity);
            convertView.setTag(holder);
        } else {
            holder = (OrderItemHolder) convertView.getTag();
        }
        holder.setOrder(getItem(position));
        final OrderCollectItem order = getItem(position);
        // A tap on the card opens the order (its product lines take no taps).
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, OrderDetailActivity.class);
                intent.putExtra("order", order);
                mActivity.startActivity(intent);
            }
        });
        fitListHeight((ListView) convertView.findViewById(R.id.listview), parent.getWidth());
        return convertView;
    }

    /**
     * A list inside a list row is measured one line high, so its height is set to all its lines.
     */
    private void fitListHeight(ListView listView, int width) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int height = 0;
        // Before the first layout the width is 0 and the lines are measured unbounded.
        int widthSpec = width > 0 ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(widthSpec, heightSpec);
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }
}
