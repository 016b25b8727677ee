/*
 * Shows a list of users passed in through show, in a pull-to-refresh list with a default
 * background view. show stores the collection and at once binds it to a new adapter, so it must
 * run after onCreateView has found the views that initView looks up. setType only stores the given
 * value.
 */
package com.solvara.diaoyu.view.fragment.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.MessageCollect;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.collect.user.UserCollect;
import com.solvara.diaoyu.view.adapter.user.UserFansAdapter;

import org.json.JSONObject;

public class StarUserFragment extends Fragment {
    private UserCollect userCollect;
    private MessageCollect messageCollect;
    private View layoutView;
    private LinearLayout containerView;
    private User user;
    private PullToRefreshListView mPullRefreshListView;
    private View defaultView;
    private UserFansAdapter userFansAdapter;
    private int currPage = 1;
    private String type;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutView = inflater.inflate(R.layout.fragment_common_pull, container, false);
        initView();
        return layoutView;
    }

    public void show(UserCollect userCollect) {
        this.userCollect = userCollect;
        refreshStartUsers();
    }

    public void setType(String type) {
        this.type = type;
    }


    private void initView() {
        containerView = (LinearLayout) layoutView.findViewById(R.id.view_container);
        mPullRefreshListView = (PullToRefreshListView) layoutView.findViewById(R.id.pull_refresh_scrollview);
        defaultView = layoutView.findViewById(R.id.bg_default_img);
    }

    private void refreshList(JSONObject json) {

    }

    private void addBottomList(JSONObject json) {

    }

    private void refreshStartUsers() {
        // A null collection leaves the list without a new adapter. For a non-null one, the default
        // view is hidden only when there are users; an empty list leaves it as laid out.
        if (userCollect != null) {
            if (userCollect.getUserList().size() > 0) defaultView.setVisibility(View.GONE);
            userFansAdapter = new UserFansAdapter(getContext(), userCollect);
            mPullRefreshListView.setAdapter(userFansAdapter);
        }
    }

}
