/*
 * Shows the reply entries of a MessageCollect in a pull-to-refresh list. Pulling fetches page 1
 * again, and the next page loads when the last row becomes visible. onCreateView looks up the
 * views and wires both listeners. show() has to come after it to set the adapter, which both
 * callbacks then modify through its reply list. Each request asks for 10 items, and isRefreshDoing
 * allows one load-more request at a time.
 */
package com.solvara.diaoyu.view.fragment.message;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.MessageCollect;
import com.solvara.diaoyu.collect.message.ReplyCollectItem;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;
import com.solvara.diaoyu.parse.Parse;
import com.solvara.diaoyu.view.adapter.ReplyListAdapter;
import com.solvara.diaoyu.view.item.LoadFooter;

import java.util.ArrayList;

import org.json.JSONObject;

public class MessageReplyFragment extends Fragment{

    /**
     * Data given to show(). The adapter is built on it, and its reply list grows as pages arrive.
     */
    private MessageCollect messageCollect;
    private View layoutView;

    //防止重复加载
    private boolean isRefreshDoing = false;
    /**
     * Last page merged. Load-more requests currPage + 1, and a non-empty refresh resets it to 1.
     */
    private int currPage = 1;

    private PullToRefreshListView mPullRefreshListView;
    private ReplyListAdapter replyListAdapter;
    private User user;
    private View defaultView;
    private LoadFooter loadFootView;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read once when the view is created. Its uid goes into each request, so a logged-in user
        // is required here.
        user = Global.curr.getLoggedInUser();
        layoutView = inflater.inflate(R.layout.fragment_common_pull, container, false);
        initView();
        return layoutView;
    }

    /**
     * No check that the view exists, so this must be called after onCreateView.
     */
    public void show(MessageCollect messageCollect) {
        this.messageCollect = messageCollect;
        createMessageView();
        // Hides the empty-state image when replies exist. An empty list leaves the image as the
        // layout set it.
        if(messageCollect.getReplyList().size() > 0){
            defaultView.setVisibility(View.GONE);
        }
    }

    private void createMessageView() {
        replyListAdapter = new ReplyListAdapter(getContext(), messageCollect);
        mPullRefreshListView.setAdapter(replyListAdapter);
        // With fewer than 5 initial replies, the load footer is hidden.
        if(messageCollect.getReplyList().size() < 5) {
            loadFootView.setVisibility(View.GONE);
        }
    }

    private void initView() {
        defaultView = layoutView.findViewById(R.id.bg_default_img);
        mPullRefreshListView = (PullToRefreshListView) layoutView.findViewById(R.id.pull_refresh_scrollview);
        //底部加载
        loadFootView = new LoadFooter(getContext());
        loadFootView.clearTopMargin();
        // The footer goes onto the inner ListView before show() sets the adapter.
        mPullRefreshListView.getRefreshableView().addFooterView(loadFootView);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Always page 1 with 10 per page, whatever currPage is.
                ServerHttp.getInstance().sendGet("https://www.angler-hub.example/api/user/messageList.html?uid="
                        + user.uid + "&perpage=10&&pagenum=1", new ServerCallback() {
                    @Override
                    public void success(JSONObject result) {
                        super.success(result);
                        // Parsed as replies, so the code below reads only the reply list.
                        final MessageCollect messageCollect = Parse.parseUserReply(result);
                        // The list updates one second after the reply. refreshList then replaces
                        // the rows or ends the footer.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshList(messageCollect);
                                mPullRefreshListView.onRefreshComplete();
                            }
                        }, 1000L);
                    }

                    @Override
                    public void error(VolleyError volleyError) {
                        // On failure only the refresh indicator is dismissed. Rows and currPage
                        // are unchanged.
                        mPullRefreshListView.onRefreshComplete();
                    }
                });
            }
        });
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // The flag holds through the request and the one-second delay. Scrolling to the
                // end again meanwhile sends nothing.
                if (!isRefreshDoing) {
                    isRefreshDoing = true;
                    // The footer shows its loading state while the request is pending.
                    loadFootView.setLoadingMore();
                    // Example: with currPage 1 this requests page 2. A non-empty result raises
                    // currPage to 2, so the next request is for page 3.
                    ServerHttp.getInstance().sendGet("https://www.angler-hub.example/api/user/messageList.html?uid="
                            + user.uid + "&perpage=10&&pagenum=" + (currPage + 1), new ServerCallback() {
                        @Override
                        public void success(JSONObject result) {
                            super.success(result);
                            final MessageCollect page = Parse.parseUserReply(result);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    addBottomList(page);
                                    isRefreshDoing = false;
                                }
                            }, 1000L);
                        }

                        @Override
                        public void error(VolleyError volleyError) {
                            // Reset on error so the next scroll to the end asks for the same page
                            // again.
                            isRefreshDoing = false;
                        }
                    });
                }
            }
        });
    }

    /**
     * Replaces rows by clearing and refilling the adapter's reply list, then notifies the adapter.
     * An empty page keeps the current rows and only marks the footer as ended.
     */
    private void refreshList(MessageCollect messageCollect) {
        if (messageCollect.getReplyList().size() > 0) {
            replyListAdapter.getMessageCollect().getReplyList().clear();
            for (ReplyCollectItem replyCollectItem : messageCollect.getReplyList()) {
                replyListAdapter.getMessageCollect().getReplyList().add(replyCollectItem);
            }
            replyListAdapter.notifyDataSetChanged();
            currPage = 1;
        } else {
            loadFootView.setLoadingEnd();
        }
    }

    /**
     * Appends the page's replies and advances currPage only when rows arrive. An empty page ends
     * the footer.
     */
    private void addBottomList(MessageCollect messageCollect) {
        if (messageCollect.getReplyList().size() > 0) {
            ArrayList<ReplyCollectItem> arr = messageCollect.getReplyList();
            for (int i = 0; i < arr.size(); i++) {
                replyListAdapter.getMessageCollect().getReplyList().add(arr.get(i));
            }
            replyListAdapter.notifyDataSetChanged();
            currPage += 1;
        } else {
            loadFootView.setLoadingEnd();
        }
    }
}
