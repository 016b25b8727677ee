/*
 * Builds one article-category block: a title above a grid of that category's articles. The
 * inflated content is kept apart from this LinearLayout. showView fills in the title and hands the
 * content back for the caller to place. Each call installs a new ArticleAdapter over the item's
 * list, replacing the grid's previous adapter.
 */
package com.solvara.diaoyu.view.item.article;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.article.ArticleCateCollectItem;
import com.solvara.diaoyu.view.adapter.ArticleAdapter;

public class ArticleCateListViewItem extends LinearLayout {
    private TextView title;
    private GridView listGridView;
    private View contentView;
    private Context coitainerContext;
    public ArticleCateListViewItem(Context context) {
        super(context);
        coitainerContext=context;
        // 内容视图不挂到本布局上，由 showView 返回给调用方
        contentView= LayoutInflater.from(coitainerContext).inflate(R.layout.include_article_cate,null);
        initView();
    }

    private void initView() {
        title= (TextView) contentView.findViewById(R.id.title);
        listGridView= (GridView) contentView.findViewById(R.id.article_cate_list);
    }
    public View showView(ArticleCateCollectItem item) {
        title.setText(item.title);
        Log.i("FishView","show view "+item.title);
        // getContext() here is the same context the constructor passed to super and stored in
        // coitainerContext.
        ArticleAdapter adapter=new ArticleAdapter(getContext(),item.getList());
        listGridView.setAdapter(adapter);
        return contentView;
    }
}
