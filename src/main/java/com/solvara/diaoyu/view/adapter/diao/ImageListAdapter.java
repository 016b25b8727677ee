/*
 * Shows picture URLs or paths in a grid via Glide and, on a tap, starts ImagePreviewActivity with
 * the preview list and the tapped entry. imageList decides what the grid shows. allImages is what
 * the preview pages through; it equals imageList unless setAllImages replaces it, so a grid
 * showing some pictures can preview all of them.
 */
package com.solvara.diaoyu.view.adapter.diao;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.activity.ImagePreviewActivity;

import java.util.ArrayList;

/**
 * Grid of a spot's or store's pictures. A tap opens the preview at the tapped picture, paging
 * through the list given to setAllImages.
 */
public class ImageListAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<String> imageList;
    private ArrayList<String> allImages;

    public ImageListAdapter(Context context, ArrayList<String> images) {
        mContext = context;
        imageList = images;
        allImages = images;
    }

    /**
     * Only later taps see the new list; the grid itself keeps showing imageList.
     */
    public void setAllImages(ArrayList<String> images) {
        allImages = images;
    }

    @Override
    public int getCount() {
        return imageList.size();
    }

    @Override
    public String getItem(int position) {
        return imageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.image_list_item, null);
            imageView = (ImageView) convertView.findViewById(R.id.image_item);
            convertView.setTag(imageView);
        } else {
            imageView = (ImageView) convertView.getTag();
        }
        Glide.with(mContext).load(getItem(position)).into(imageView);
        // Set on every bind because a recycled row carries the listener of its earlier position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getItem runs at tap time, so it reads the list as it is then.
                showPreview(getItem(position));
            }
        });
        return convertView;
    }

    private void showPreview(String currImage) {
        Intent intent = new Intent(mContext, ImagePreviewActivity.class);
        // The tapped picture is sent by value under curr_image, not by index, next to the list
        // under image_list.
        intent.putStringArrayListExtra("image_list", allImages);
        intent.putExtra("curr_image", currImage);
        // The callers hand in the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
