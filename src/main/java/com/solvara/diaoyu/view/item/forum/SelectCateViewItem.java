/*
 * A category row that shows a forum category's title and icon and reports taps to a listener.
 * setCate stores the category and fills the row. The listener receives the row itself and can call
 * getCate to read which category was picked.
 */
package com.solvara.diaoyu.view.item.forum;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.item.ForumCateCollectItem;
import com.solvara.diaoyu.cusinterface.OnSelectListener;

public class SelectCateViewItem extends FrameLayout {
    private View layoutView;
    private ImageView iconImage;
    private TextView txtContent;

    private ForumCateCollectItem cateCollectItem;

    private OnSelectListener selectListener;

    public SelectCateViewItem(Context context) {
        super(context);
        initView();
        layoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps before setOnSelectListener is called, or after it is given null, are
                // ignored.
                if( selectListener!= null ){
                    selectListener.select(SelectCateViewItem.this);
                }
            }
        });
    }

    private void initView() {
        layoutView = LayoutInflater.from(getContext()).inflate(R.layout.include_image_line, this);
        iconImage = (ImageView) layoutView.findViewById(R.id.forum_cate_icon);
        txtContent = (TextView) layoutView.findViewById(R.id.text_line);
    }

    /**
     * Must be called before getCate returns anything useful; the icon loads asynchronously through
     * Glide, and the title is set at once.
     */
    public void setCate(ForumCateCollectItem forumCateCollectItem){
        this.cateCollectItem = forumCateCollectItem;
        txtContent.setText(forumCateCollectItem.title);
        Glide.with(getContext()).load(cateCollectItem.icon).into(iconImage);
    }

    public ForumCateCollectItem getCate(){
        return cateCollectItem;
    }

    public void setOnSelectListener(OnSelectListener listener){
        selectListener = listener;
    }
}
