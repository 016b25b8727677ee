/*
 * Lists forum items as rows. show() appends one CateTopViewItem per entry of the given
 * ForumCollect into view_container. onCreateView must have run first, because it sets the
 * container.
 */
package com.solvara.diaoyu.view.fragment.category;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.forum.ForumCollect;
import com.solvara.diaoyu.collect.forum.ForumCollectItem;

public class CateFragment extends Fragment {

    private View layoutView;
    private LinearLayout viewCointainer;
    private Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        layoutView = inflater.inflate(R.layout.fragment_common, container, false);
        initView();
        return layoutView;
    }

    /**
     * Appends rows without clearing old ones, so a second call adds the rows again. The stored
     * context is not used to build the rows, which use getContext().
     */
    public void show(ForumCollect forumCollect, Context context) {
        mContext = context;
        for (int i = 0; i < forumCollect.getList().size(); i++) {
            createForuceTopViewItem(forumCollect.getList().get(i));
        }
    }

    private void createForuceTopViewItem(ForumCollectItem forumCollectItem) {
        CateTopViewItem forumTopViewItem = new CateTopViewItem(getContext());
        // The row is added before its data is set; its text appears once the row's handler
        // processes the posted item.
        viewCointainer.addView(forumTopViewItem);
        forumTopViewItem.show(forumCollectItem);
    }

    private void initView() {
        viewCointainer = (LinearLayout) layoutView.findViewById(R.id.view_container);
    }
}
