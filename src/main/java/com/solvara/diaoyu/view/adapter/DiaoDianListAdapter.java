/*
 * Adapts the items of a DiaoDianCollect to a list, reusing row views and binding each item through
 * a DiaoDianViewItemHolder kept in the view's tag. An optional flag chosen at construction is
 * passed to every holder this adapter creates.
 */
package com.solvara.diaoyu.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.DiaoDianCollect;
import com.solvara.diaoyu.collect.item.DiaoDianCollectItem;
import com.solvara.diaoyu.view.item.diao.DiaoDianViewItemHolder;

public class DiaoDianListAdapter extends BaseAdapter {
    // 定义Context
    private Context mContext;
    private DiaoDianCollect diaoDianCollect;
    /**
     * False unless the three-argument constructor is used; it is fixed for the adapter's life,
     * since no setter exists.
     */
    private boolean isAtUser = false;

    public DiaoDianListAdapter(Context context, DiaoDianCollect diaoDianCollect) {
        mContext = context;
        this.diaoDianCollect = diaoDianCollect;
    }

    public DiaoDianListAdapter(Context context, DiaoDianCollect diaoDianCollect, boolean isAtUser) {
        mContext = context;
        this.diaoDianCollect = diaoDianCollect;
        this.isAtUser = isAtUser;
    }

    public DiaoDianCollect getDiaoDianCollect() {
        return this.diaoDianCollect;
    }

    @Override
    public int getCount() {
        return this.diaoDianCollect.getList().size();
    }

    @Override
    public DiaoDianCollectItem getItem(int pos) {
        // Entries are cast, so the list must hold only DiaoDianCollectItem objects.
        return (DiaoDianCollectItem) this.diaoDianCollect.getList().get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        DiaoDianViewItemHolder holder;

        // A fresh row is inflated and given a holder only when the list has no view to recycle;
        // otherwise the holder made earlier is taken back from the tag.
        if (v == null) {
            // 加载列表项布局
            LayoutInflater inflater = LayoutInflater.from(mContext);
            v = inflater.inflate(R.layout.include_diao_item, null);
            holder = new DiaoDianViewItemHolder(mContext, v, isAtUser);
            v.setTag(holder);
        } else {
            holder = (DiaoDianViewItemHolder) v.getTag();
        }

        holder.show(getItem(position));
        return v;
    }

}
