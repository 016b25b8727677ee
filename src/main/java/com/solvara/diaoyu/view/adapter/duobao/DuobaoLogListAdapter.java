/*
 * Lists the users who took part in a draw. Each row shows a circular avatar, nickname, city, time
 * and count from a log entry. Rows are recycled with a private holder that caches the five child
 * views. addLogArr grows the same list the adapter reads.
 */
package com.solvara.diaoyu.view.adapter.duobao;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.duobao.DuobaoLogCollectItem;
import com.solvara.diaoyu.view.util.GlideCircleTransform;

import java.util.ArrayList;

/**
 * 全部参与某个 夺宝的用户
 */
public class DuobaoLogListAdapter extends BaseAdapter {

    private ArrayList<DuobaoLogCollectItem> logArrList;
    private Context mContext;

    public DuobaoLogListAdapter(ArrayList<DuobaoLogCollectItem> logArrList, Context context) {
        this.logArrList = logArrList;
        this.mContext = context;
    }

    /**
     * Appends in order to the adapter's own list and refreshes nothing, so the list view shows the
     * new rows only after notifyDataSetChanged. A null argument throws.
     */
    public void addLogArr(ArrayList<DuobaoLogCollectItem> arr) {
        for (int i = 0; i < arr.size(); i++) {
            this.logArrList.add(arr.get(i));
        }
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

        UserLogViewHolder viewHolder;
        // The child views are looked up once per inflated row and kept in the tag, so recycled
        // rows skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.include_duobao_logitem, null);
            viewHolder = new UserLogViewHolder();
            viewHolder.userAvatar = (ImageView) convertView.findViewById(R.id.user_img_avatar);
            viewHolder.nickname = (TextView) convertView.findViewById(R.id.nickname);
            viewHolder.city = (TextView) convertView.findViewById(R.id.city);
            viewHolder.time = (TextView) convertView.findViewById(R.id.time);
            viewHolder.num = (TextView) convertView.findViewById(R.id.txt_number);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (UserLogViewHolder) convertView.getTag();
        }
        DuobaoLogCollectItem logCollectItem = (DuobaoLogCollectItem) getItem(position);

        // Loads the avatar as a bitmap and crops it to a circle before placing it in the image
        // view.
        Glide.with(mContext)
                .load(logCollectItem.user.avatar)
                .asBitmap()
                .transform(new BitmapTransformation[]{new GlideCircleTransform(mContext)})
                .into(viewHolder.userAvatar);

        viewHolder.nickname.setText(logCollectItem.user.nickname);
        viewHolder.city.setText(logCollectItem.user.localCity);
        viewHolder.time.setText(logCollectItem.time);
        // Concatenation turns the count into text, so setText receives a string and not a resource
        // id.
        viewHolder.num.setText(logCollectItem.num+"");

        return convertView;
    }

    /**
     * Holds the child views of one row so they are looked up only once per inflated view.
     */
    private final class UserLogViewHolder {
        public ImageView userAvatar;
        public TextView nickname;
        public TextView city;
        public TextView time;
        public TextView num;
    }
}
