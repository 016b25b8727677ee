/*
 * Lists the codes of draw log entries, one text view per row, and highlights entries whose status
 * is 1. Each row keeps a small holder in its tag. The holder's color methods read the adapter's
 * context.
 */
package com.solvara.diaoyu.view.adapter.duobao;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.duobao.DuobaoLogCollectItem;

import java.util.ArrayList;

public class DuobaoWinLogListAdapter extends BaseAdapter {
    private ArrayList<DuobaoLogCollectItem> logArrList;
    private Context mContext;

    public DuobaoWinLogListAdapter(ArrayList<DuobaoLogCollectItem> logArrList, Context context) {
        this.logArrList = logArrList;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return logArrList.size();
    }

    @Override
    public Object getItem(int position) {
        return logArrList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DuobaoLogViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.include_duobao_win_log_item, null);
            viewHolder = new DuobaoLogViewHolder();
            viewHolder.txtLog = (TextView) convertView.findViewById(R.id.duobao_code);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (DuobaoLogViewHolder) convertView.getTag();
        }
        DuobaoLogCollectItem item = (DuobaoLogCollectItem) getItem(position);
        viewHolder.txtLog.setText(item.code);
        // The color is reset first on every bind, so a recycled row that showed a winning code
        // does not keep the highlight.
        viewHolder.resetColor();
        // Only status 1 gets the highlight color; any other status keeps the normal text color.
        if (item.status == 1) {
            viewHolder.setWinColor();
        }
        return convertView;
    }

    /**
     * Non-static so resetColor can reach the adapter's context to look up the color resource.
     */
    private final class DuobaoLogViewHolder {
        public TextView txtLog;

        public void resetColor() {
            txtLog.setTextColor(mContext.getResources().getColor(R.color.text_color));
        }

        public void setWinColor() {
            txtLog.setTextColor(Color.parseColor("#ff5000"));
        }
    }
}
