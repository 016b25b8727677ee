/*
 * Adapts the items of an ArticleCollect to a list. Each row inflates the article row layout and
 * hands its item to an ArticleListViewItemHolder to display. The collection is read live on every
 * count and item lookup, so changes to its list show once the list is refreshed.
 */
package com.solvara.diaoyu.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.ArticleCollect;
import com.solvara.diaoyu.collect.article.ArticleCollectItem;
import com.solvara.diaoyu.view.item.article.ArticleListViewItemHolder;

public class ArticleListAdapter extends BaseAdapter {
    private Context mContext;
    private ArticleCollect articleCollect;

    public ArticleListAdapter(Context context, ArticleCollect articleCollect) {
        this.mContext = context;
        this.articleCollect = articleCollect;
    }

    public ArticleCollect getArticleCollect() {
        return this.articleCollect;
    }

    @Override
    public int getCount() {
        return this.articleCollect.getList().size();
    }

    @Override
    public ArticleCollectItem getItem(int pos) {
        // Each entry of the collection's list is cast, so the list must hold only
        // ArticleCollectItem objects.
        return (ArticleCollectItem) this.articleCollect.getList().get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        ArticleListViewItemHolder holder;

        // 始终重新加载布局，不复用 convertView
        if (true) {
            // 加载列表项布局
            LayoutInflater inflater = LayoutInflater.from(this.mContext);
            v = inflater.inflate(R.layout.include_article_item, null);
            // A new holder is made for every row because the layout is inflated every time; the
            // tag keeps holder and view paired.
            holder = new ArticleListViewItemHolder(this.mContext, v);
            v.setTag(holder);
        } else {
            holder = (ArticleListViewItemHolder) v.getTag();
        }

        holder.show(getItem(position));
        return v;
    }


}
