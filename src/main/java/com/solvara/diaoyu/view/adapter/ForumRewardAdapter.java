/*
 * Shows coin amounts for rewarding a forum post and keeps one of them highlighted as selected.
 * Tapping an amount records its position, reports the amount to the OnSelectListener and redraws
 * every row. Each bind styles the row as selected or not by comparing its position with the
 * recorded one.
 */
package com.solvara.diaoyu.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvara.diaoyu.R;
import com.solvara.diaoyu.cusinterface.OnSelectListener;

import java.util.ArrayList;

/**
 * <pre>
 * <p>
 *     说明：论坛打赏金币
 * </pre>
 */
public class ForumRewardAdapter extends BaseAdapter {
    // 定义Context
    private Context mContext;
    private ArrayList<Integer> arr;
    private OnSelectListener onSelectListener;
    /**
     * Holds a position, not an amount, and starts at 1, so the second entry is highlighted before
     * anything is tapped; with amounts [10, 50, 100] the 50 row shows as selected at first.
     */
    private int selectNum = 1;

    public ForumRewardAdapter(Context mContext, ArrayList<Integer> replyArr, OnSelectListener onSelectListener) {
        this.mContext = mContext;
        this.arr = replyArr;
        this.onSelectListener = onSelectListener;
    }

    @Override
    public int getCount() {
        return this.arr.size();
    }

    @Override
    public Integer getItem(int pos) {
        return this.arr.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.include_forum_reward_item, null);
            holder = new ViewHolder();

            holder.tvRewardItem = (TextView) convertView.findViewById(R.id.reward_item);

            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        final int rewardNum = this.getItem(position);
        // An amount of 50 is shown as "50金币".
        holder.tvRewardItem.setText(rewardNum + "金币");
        holder.tvRewardItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The notifyDataSetChanged call after the listener redraws all rows, so the old
                // highlight is cleared and the tapped row is styled as selected.
                selectNum = position;
                onSelectListener.select(getItem(position));
                notifyDataSetChanged();
            }
        });

        checkIsCheck(holder, position);
        return convertView;
    }

    // 检查是否选中
    private void checkIsCheck(ViewHolder layoutView, int position) {
        // Both branches set the background and the text color, which a recycled row needs so it
        // does not keep the style of the row it showed before.
        if (selectNum == position) {
            layoutView.tvRewardItem.setBackgroundResource(R.drawable.border_yellow_corner);
            layoutView.tvRewardItem.setTextColor(Color.parseColor("#fb8526"));
        }else {
            layoutView.tvRewardItem.setBackgroundResource(R.drawable.border_rect);
            layoutView.tvRewardItem.setTextColor(mContext.getResources().getColor(R.color.text_main_title_color));
        }
    }

    private static class ViewHolder{
        public TextView tvRewardItem;
    }

}
