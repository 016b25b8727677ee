/*
 * Shows one live-stream category as a titled grid with a load-more button, inside a FrameLayout
 * that inflates its own layout. The constructor inflates the layout, finds the views and wires the
 * button. setData stores the category item, gives the grid a new LiveGridAdapter over the item's
 * list and sets the title. A load-more click opens the full list for this category, so setData
 * must have run before the button is pressed.
 */
package com.solvara.diaoyu.view.item.live;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solvara.diaoyu.R;
import com.solvara.diaoyu.activity.live.LiveListActivity;
import com.solvara.diaoyu.collect.live.LiveCateListItem;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.view.adapter.live.LiveGridAdapter;
import com.solvara.diaoyu.view.util.FishGridView;

public class LiveCateGridView extends FrameLayout implements View.OnClickListener {
    private View layoutView;
    private FishGridView gdVidelList;
    private TextView txtTitle;
    private LiveGridAdapter liveGridAdapter;
    private View btnLoadMore;

    private LiveCateListItem liveCateListItem;

    public LiveCateGridView(Context context) {
        super(context);
        initView();
        addEventListeners();
    }

    /**
     * Each call builds a new adapter instead of updating the old one, so calling it again rebinds
     * the view to another category.
     */
    public void setData(LiveCateListItem liveCateListItem) {
        this.liveCateListItem = liveCateListItem;
        showLiveList();
        txtTitle.setText(liveCateListItem.cateItem.title);
    }

    private void initView() {
        this.layoutView = LayoutInflater.from(this.getContext()).inflate(R.layout.include_live_index_cate, this);

        txtTitle = (TextView) layoutView.findViewById(R.id.video_cate_title);
        gdVidelList = (FishGridView) layoutView.findViewById(R.id.video_grid);
        btnLoadMore = layoutView.findViewById(R.id.load_more);
    }

    private void addEventListeners() {
        btnLoadMore.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.load_more:
                showMoreLive();
        }
    }

    /**
     * Returns with no feedback when the main activity reports no login. Otherwise the category
     * title goes to LiveListActivity as the "type_name" extra.
     */
    private void showMoreLive() {
        if (!Global.curr.mainActivity.isLogin())
            return;
        final Context context = this.getContext();
        Intent intent = new Intent(context, LiveListActivity.class);
        intent.putExtra("type_name",liveCateListItem.cateItem.title);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

    }

    private void showLiveList() {
        liveGridAdapter = new LiveGridAdapter(getContext(), liveCateListItem.arrayList());
        gdVidelList.setAdapter(liveGridAdapter);

    }
}
