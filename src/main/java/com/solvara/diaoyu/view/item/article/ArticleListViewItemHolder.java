/*
 * Binds one article to a row view supplied by the caller and opens the article detail screen when
 * the row is tapped. The constructor looks up the views and sets the click listener once. show can
 * then be called repeatedly to rebind the same row to another article, because the listener and
 * showView both read the article field.
 */
package com.solvara.diaoyu.view.item.article;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.activity.article.ArticleDetailActivity;
import com.solvara.diaoyu.collect.article.ArticleCollectItem;

public class ArticleListViewItemHolder {
    private Context mContext;
    private View contentView;
    private ImageView imgPic;
    private TextView txtTitle;
    private TextView txtTime;
    private TextView txtClickNum;
    private ArticleCollectItem article;
    private Handler handler;

    public ArticleListViewItemHolder(Context context, View contentView) {
        mContext = context;
        this.contentView = contentView;
        initView();
        // The listener is registered only once; it reads the article field on each click, so
        // rebinding through show needs no new listener.
        addEventListeners();
    }

    /**
     * Stores the item before showView, which reads only the field. A tap before the first show
     * passes a null article extra.
     */
    public void show(ArticleCollectItem item) {
        article = item;
        showView();
    }
    private void initView() {
        imgPic = (ImageView) contentView.findViewById(R.id.art_pic);
        txtTitle = (TextView) contentView.findViewById(R.id.art_title);
        txtTime = (TextView) contentView.findViewById(R.id.art_time);
        txtClickNum = (TextView) contentView.findViewById(R.id.art_click_num);
    }

    private void addEventListeners() {
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("article", article);
                Intent intent = new Intent(mContext, ArticleDetailActivity.class);
                // NEW_TASK lets the launch go through mContext even when it is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });
    }

    private void showView() {
        // Glide loads the picture asynchronously and puts it into imgPic when it arrives.
        Glide.with(mContext).load(article.pic).into(imgPic);
        txtTitle.setText(article.title);
        txtTime.setText(article.time);
        txtClickNum.setText(article.clickNum);
    }
}
