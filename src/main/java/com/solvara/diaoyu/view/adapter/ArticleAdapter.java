/*
 * Shows article rows as centered text boxes built in code, and opens the article detail screen
 * when one is tapped. Each row is a map with a name and an id. The name is what getItem returns
 * and what each box displays; the id is only read on click.
 */
package com.solvara.diaoyu.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvara.diaoyu.R;
import com.solvara.diaoyu.activity.article.ArticleDetailActivity;
import com.solvara.diaoyu.collect.article.ArticleCollectItem;
import com.solvara.diaoyu.util.DensityUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class ArticleAdapter extends BaseAdapter {
    private Context context = null;
    /**
     * Each map needs a non-null "name" value, read with toString, and an Integer "id" value, cast
     * on click.
     */
    private ArrayList<HashMap> list = null;

    public ArticleAdapter(Context context, ArrayList<HashMap> strArr) {
        this.context = context;
        this.list = strArr;
        Log.i("FishView", "count " + list.size());
    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public String getItem(int position) {
        return this.list.get(position).get("name").toString();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            TextView txt = new TextView(this.context);
            txt.setBackgroundColor(Color.parseColor("#f3f3f3"));
            txt.setText(this.getItem(position));

            // Ten density-independent pixels converted to pixels for the current screen, used on
            // all four sides.
            int padding = DensityUtil.dip2px(this.context, 10);
            txt.setPadding(padding, padding, padding, padding);
            txt.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            txt.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_gray_light_coner));
            view = txt;
        }
        TextView txt = (TextView) view;
        txt.setText(this.getItem(position));

            // Set on every bind, not only when the view is created, so a recycled box opens the
            // article of the row it now shows.
            txt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the id is filled in; the detail screen receives this item as the
                    // serializable "article" extra.
                    ArticleCollectItem articleCollectItem = new ArticleCollectItem();
                    articleCollectItem.id = (Integer) list.get(position).get("id");
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("article", articleCollectItem);

                    Intent intent = new Intent(context, ArticleDetailActivity.class);
                    intent.putExtras(bundle);
                    // Needed because the adapter's context may not be an activity, and starting an
                    // activity from a non-activity context requires a new task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    context.startActivity(intent);
                }
            });

            view = txt;
        return view;
    }
}
