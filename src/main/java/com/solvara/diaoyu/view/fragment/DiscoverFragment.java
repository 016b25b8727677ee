/*
 * Builds the discover tab: it inflates a layout, wires four shortcut views to open other
 * activities, and fills a container with one view per forum category taken from global data. Two
 * of the shortcuts look up a category in the global category collection and pass it to
 * ThreadListActivity under the "cate" key. The category rows are added in onFirstLoadData, which
 * appends to the container looked up in onCreateView, so the view must be built before that hook
 * runs.
 */
package com.solvara.diaoyu.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solvara.diaoyu.BaseFragment;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.activity.forum.ThreadListActivity;
import com.solvara.diaoyu.activity.user.StarUserActivity;
import com.solvara.diaoyu.activity.user.UserFriendActivity;
import com.solvara.diaoyu.collect.item.ForumCateCollectItem;
import com.solvara.diaoyu.config.FishConstant;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.view.item.forum.ForumCateViewItem;
import com.solvara.diaoyu.widget.TypefaceUtil;

import java.util.ArrayList;

public class DiscoverFragment extends BaseFragment {
    private View view;
    private LinearLayout viewContainer;
    private View icoCateBuy,icoStarFriend,icoActivity,iconFriendCircle;

    /**
     * Set only when a view is actually built in onCreateView.
     */
    private boolean isInit = false;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // When container is null nothing is inflated or wired and null is returned, so initView
        // and the listeners never run and isInit stays false.
        View view = null;
        if(container!=null){
            isInit = true;
            view = createView();
            // The field must be assigned before initView, because every lookup there goes through
            // this.view rather than the local variable.
            this.view = view;
            initView();

            addEventListeners();

            // Applied after the listeners are attached, over the whole inflated tree, so the
            // shortcut labels and any later-added rows inside it get the app font.
            TypefaceUtil.replaceDefaultFont(view, FishConstant.APP_FONT);
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private View createView() {
        // Inflated with no parent so it is not attached here; onCreateView returns it for the
        // fragment framework to attach.
        View view = View.inflate(activity, R.layout.fragment_discover, null);
        return view;
    }
    private void initView(){
        viewContainer = (LinearLayout)view.findViewById(R.id.forum_list_container);
        icoCateBuy = view.findViewById(R.id.dis_cate_buy);
        icoStarFriend = view.findViewById(R.id.dis_star_friend);
        icoActivity = view.findViewById(R.id.dis_activity);
        iconFriendCircle = view.findViewById(R.id.dis_friend_circle);
    }
    private void addEventListeners(){
        icoCateBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCateBuy();
            }
        });
        icoStarFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStarFriend();
            }
        });
        icoActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCateActivity();
            }
        });
        iconFriendCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFriendCircle();
            }
        });
    }

    private void showCateBuy(){
        // Passed as a Serializable under "cate", the same key showCateActivity uses, so
        // ThreadListActivity reads one key whichever shortcut opened it.
        ForumCateCollectItem forumCateCollectItem = Global.data.forumCateCollect.getBuyCate();
        Bundle bundle = new Bundle();
        bundle.putSerializable("cate",forumCateCollectItem);
        Intent intent = new Intent(getContext(), ThreadListActivity.class);
        intent.putExtras(bundle);

        activity.startActivity(intent);
    }

    private void showStarFriend(){
        activity.startActivity(new Intent(getContext(), StarUserActivity.class));
    }

    private void showCateActivity(){
        ForumCateCollectItem forumCateCollectItem = Global.data.forumCateCollect.getActivityCate();
        Bundle bundle = new Bundle();
        bundle.putSerializable("cate",forumCateCollectItem);
        Intent intent = new Intent(getContext(), ThreadListActivity.class);
        intent.putExtras(bundle);

        activity.startActivity(intent);
    }

    private void showFriendCircle(){
        Intent intent = new Intent(getContext(), UserFriendActivity.class);
        activity.startActivity(intent);
    }

    private void loadCateData(){
        // The list comes straight from the global category collection; no network request is made
        // here.
        ArrayList<ForumCateCollectItem> forumList = Global.data.forumCateCollect.getList();
        showForumCate(forumList);
    }


    private void showForumCate(ArrayList<ForumCateCollectItem> forumCateCollect) {
        // Nothing here clears viewContainer, so each call appends a full set of rows after any
        // views already in it.
        for(int i=0;i<forumCateCollect.size();i++){
            createForumCateItem(forumCateCollect.get(i));
        }
    }

    private void createForumCateItem(ForumCateCollectItem item){
        // The row is attached to the container first and then filled by showCate with the
        // category's data.
        ForumCateViewItem forumCateViewItem = new ForumCateViewItem(getContext());
        viewContainer.addView(forumCateViewItem);
        forumCateViewItem.showCate(item);
    }

    @Override
    protected void onFirstLoadData() {
        super.onFirstLoadData();
        // Relies on viewContainer having been set in onCreateView, since createForumCateItem adds
        // rows to it.
        loadCateData();
    }
}
