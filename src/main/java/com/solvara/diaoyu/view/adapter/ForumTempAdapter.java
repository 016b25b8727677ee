/*
 * Lists saved draft posts and lets the user delete one after a confirmation dialog. Deleting
 * removes the draft from the ForumDbHelper database by its id, then from the in-memory list, then
 * redraws. getItem returns null for a position past the end, and both binding and deletion skip
 * that case.
 */
package com.solvara.diaoyu.view.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.forum.ForumListTempItem;
import com.solvara.diaoyu.db.ForumDbHelper;
import com.solvara.diaoyu.view.item.forum.ForumTempItemHolder;

import java.util.ArrayList;

/**
 * <pre>
 * <p>
 *     说明：钓鱼论坛草稿箱帖子列表
 * </pre>
 */
public class ForumTempAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<ForumListTempItem> arrayList;
    private ForumDbHelper forumDbHelper;

    /**
     * The raw list is stored as a list of ForumListTempItem, so it must contain only those
     * objects.
     */
    public ForumTempAdapter(Context context, ArrayList arrayList) {
        this.context = context;
        this.arrayList = arrayList;
        this.forumDbHelper = new ForumDbHelper(context);
    }

    @Override
    public int getCount() {
        return this.arrayList.size();
    }

    @Override
    public ForumListTempItem getItem(int pos) {
        // Returns null rather than throwing when the position is at or past the end, for example
        // position 3 of a two-item list.
        return pos >= this.arrayList.size() ? null : this.arrayList.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ForumTempItemHolder holder;
        if (convertView == null) {
            // 加载列表项布局
            LayoutInflater inflater = LayoutInflater.from(this.context);
            convertView = inflater.inflate(R.layout.include_forum_temp_item, null);
            holder = new ForumTempItemHolder(convertView);

            convertView.setTag(holder);
        } else {
            holder = (ForumTempItemHolder) convertView.getTag();
        }

        if (holder != null) {
            // Reassigned on every bind so a recycled row deletes the draft at the position it now
            // shows.
            holder.getRemoveBtn().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(context, 5)
                            .setMessage("确认删除？")
                            .setCancelable(true)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    removeOneForum(position);
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                // Cancel does nothing; because the dialog is cancelable, it can
                                // also be dismissed with back, leaving the draft in place.
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            }).show();
                }
            });
            ForumListTempItem temp = this.getItem(position);
            if (temp != null)
                holder.setData(context, temp);
        }
        return convertView;
    }

    // 从草稿箱删除一条帖子
    private void removeOneForum(int position) {
        ForumListTempItem temp = this.getItem(position);
        if (temp != null) {
            // The database copy is removed before the list entry, and both use the item read at
            // this position. After the list shrinks, later rows move up, and the redraw gives
            // their delete buttons their new positions.
            forumDbHelper.removeOne(temp.id);
            arrayList.remove(position);
            this.notifyDataSetChanged();
        }
    }

}
