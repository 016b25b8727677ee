/*
 * Backs the image picker of the quick-post form with a list of image paths whose last entry is the
 * ADD_FLAG marker. The marker is drawn as an add button, and every earlier entry is drawn as an
 * image with a remove action. addImage keeps the marker at the end, getArrayList returns the paths
 * without it, and removing an image edits the shared list and redraws. Rows are inflated anew on
 * every bind.
 */
package com.solvara.diaoyu.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.solvara.diaoyu.R;
import com.solvara.diaoyu.cusinterface.OnImageRemoveListener;
import com.solvara.diaoyu.util.DensityUtil;
import com.solvara.diaoyu.util.Util;
import com.solvara.diaoyu.view.item.forum.ForumImageShortViewItemHolder;
import com.solvara.diaoyu.view.item.forum.ImageAddHolder;

import java.util.ArrayList;

/**
 * <pre>
 * <p>
 *     说明：论坛快速发帖 图片选择
 * </pre>
 */
public class ForumShortImageAdapter extends BaseAdapter {
    // 定义Context
    private Context context;
    public static final String ADD_FLAG = "imageadd";
    private View.OnClickListener onAddClick = null;
    private ArrayList<String> arrayList;
    private int width = 0;

    public ForumShortImageAdapter(Context context, ArrayList<String> imgArray, View.OnClickListener onAddClick) {
        this.context = context;
        this.arrayList = imgArray;
        this.onAddClick = onAddClick;
        // Width of one of four columns separated by three 5dp gaps; if dip2px gives 15 on a
        // 1080-pixel screen, (1080 - 45) / 4 = 258 pixels after integer division.
        this.width = (Util.getScreenWidth(context) - DensityUtil.dip2px(context, 5) * 3) / 4;
    }

    public void addImage(String imgPath) {
        // Appending first and then dropping the first marker moves the marker to the end: [a,
        // imageadd] becomes [a, imageadd, b], then [a, b], then [a, b, imageadd].
        arrayList.add(imgPath);
        for (int i = 0; i < arrayList.size(); i++) {
            if (arrayList.get(i).equals(ADD_FLAG)) {
                arrayList.remove(i);
                break;
            }
        }
        arrayList.add(ADD_FLAG);
    }

    public ArrayList<String> getArrayList() {
        ArrayList<String> arr = new ArrayList<>();
        for (int i = 0; i < this.arrayList.size(); i++) {
            // Compares by reference, so only entries that are the ADD_FLAG constant itself, as
            // addImage inserts, are skipped.
            if (this.arrayList.get(i) == ForumShortImageAdapter.ADD_FLAG) {
                continue;
            }
            arr.add(this.arrayList.get(i));
        }
        return arr;
    }


    @Override
    public int getCount() {
        return this.arrayList.size();
    }

    @Override
    public String getItem(int pos) {
        return this.arrayList.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The last position is treated as the add button whatever it holds, which relies on the
        // marker being last.
        return position == this.getCount() - 1 ? getImageAddBtn(position, convertView, parent) : getImageView(position, convertView, parent);
    }

    private View getImageView(final int position, View convertView, ViewGroup parent) {
        View v;
        ForumImageShortViewItemHolder holder;
        // 加载图片项布局
        LayoutInflater inflater = LayoutInflater.from(context);
        v = inflater.inflate(R.layout.item_grid_img, null);
        holder = new ForumImageShortViewItemHolder(context, v);
        v.setTag(holder);

        holder.setImage(this.getItem(position));
        holder.setImageRemove(new OnImageRemoveListener() {
            @Override
            public void click(Object instance) {
                // Removes by the position captured at bind time; the redraw then rebinds every row
                // with its new position.
                arrayList.remove(position);
                notifyDataSetChanged();
            }
        });
        return v;
    }

    private View getImageAddBtn(final int position, View convertView, ViewGroup parent) {
        View v;
        ImageAddHolder holder;

        // 加载添加按钮布局
        LayoutInflater inflater = LayoutInflater.from(context);
        v = inflater.inflate(R.layout.include_image_add, null);
        holder = new ImageAddHolder(context, v);
        v.setTag(holder);

        holder.setImage(this.getItem(position));
        v.findViewById(R.id.btn_forum_image_add).setOnClickListener(this.onAddClick);
        return v;
    }
}
