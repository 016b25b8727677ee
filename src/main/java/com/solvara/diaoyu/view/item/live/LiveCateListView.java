/*
 * Shows one live-stream category as a titled list with a load-more button and an empty-state
 * panel, inflating its own layout into this FrameLayout. Construction inflates the layout, looks
 * up the views and wires the button. setData stores the category item, puts a new LiveListAdapter
 * on the list, sets the title and then picks which panel is visible. A load-more click reads the
 * stored item, so setData has to run first.
 */
package com.solvara.diaoyu.view.item.live;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvara.diaoyu.R;
import com.solvara.diaoyu.activity.live.LiveListActivity;
import com.solvara.diaoyu.collect.live.LiveCateListItem;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.view.adapter.live.LiveListAdapter;

public class LiveCateListView extends FrameLayout implements View.OnClickListener{
    private View layoutView;
    private ListView gdVidelList;
    private TextView txtTitle;
    private LiveListAdapter liveGridAdapter;
    private View btnLoadMore;
    private View liveNoneCon;
    private View liveContainer;

    private LiveCateListItem liveCateListItem;

    public LiveCateListView(Context context) {
        super(context);
        initView();
        addEventListeners();
    }

    public void setData(LiveCateListItem liveCateListItem) {
        this.liveCateListItem = liveCateListItem;
        showLiveList();
        txtTitle.setText(liveCateListItem.cateItem.title);
        checkShowContainer();
    }

    private void initView() {
        this.layoutView = LayoutInflater.from(this.getContext()).inflate(R.layout.include_live_index_cate_list, this);

        txtTitle = (TextView) layoutView.findViewById(R.id.video_cate_title);
        gdVidelList = (ListView) layoutView.findViewById(R.id.video_grid);
        btnLoadMore = layoutView.findViewById(R.id.load_more);
        liveNoneCon = layoutView.findViewById(R.id.live_no_container);
        liveContainer = layoutView.findViewById(R.id.live_container);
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
     * Does nothing when the main activity reports no login. Otherwise it opens LiveListActivity
     * with the category title as "type_name". FLAG_ACTIVITY_NEW_TASK is set because the start goes
     * through the view's context, which need not be an Activity.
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
        liveGridAdapter = new LiveListAdapter(getContext(), liveCateListItem.arrayList());
        gdVidelList.setAdapter(liveGridAdapter);

    }

    /**
     * Exactly one panel ends up visible. A list with, say, three items shows the live container
     * and hides the empty notice; zero items does the reverse.
     */
    private void checkShowContainer(){
        if(liveCateListItem.arrayList().size() >0){
            liveNoneCon.setVisibility(GONE);
            liveContainer.setVisibility(VISIBLE);
        }else{
            liveNoneCon.setVisibility(VISIBLE);
            liveContainer.setVisibility(GONE);
        }
    }
}
