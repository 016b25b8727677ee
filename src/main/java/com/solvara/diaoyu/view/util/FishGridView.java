/*
 * A GridView that measures itself tall enough for every row, so it lays out all items instead of
 * scrolling within its own bounds.
 */
package com.solvara.diaoyu.view.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class FishGridView extends GridView {

    public FishGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FishGridView(Context context) {
        super(context);
    }

    /**
     * 设置不滚动
     */

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can hold, and AT_MOST lets the
        // grid take its full content height.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
