/*
 * A clickable row that shows one past search string. Tapping it reruns the search by opening
 * SearchListActivity with the text and its category.
 */
package com.solvara.diaoyu.view.item.search;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solvara.diaoyu.R;
import com.solvara.diaoyu.activity.user.SearchListActivity;

public class SearchHistoryItemView extends FrameLayout {

    private TextView tvSearchTxt;
    private View layoutView;
    private String searchCate;
    private String searchStr;
    /**
     * The view builds its layout and click handler at construction, but it has no data until show
     * is called.
     */
    public SearchHistoryItemView(Context context) {
        super(context);
        initView();
        addEventListeners();
    }

    /**
     * The click handler reads both fields at tap time, so a tap before show sends null extras.
     */
    public void show( String search,  String cate){
        searchStr = search;
        searchCate = cate;
        tvSearchTxt.setText(searchStr);
    }

    private void initView(){
        // With this as the root, inflate attaches the layout inside this frame and returns the
        // frame itself. The click listener below therefore covers the whole row.
        layoutView = LayoutInflater.from(getContext()).inflate(R.layout.include_search_item, this);
        tvSearchTxt = (TextView) layoutView.findViewById(R.id.search_text);
    }

    private void addEventListeners(){
        layoutView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(getContext(), SearchListActivity.class);
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The receiving screen reads these as the extras "search" and "search_cate".
                it.putExtra("search",searchStr);
                it.putExtra("search_cate",searchCate);

                getContext().startActivity(it);
            }
        });
    }
}
