/*
 * A horizontal AdapterView that makes a child for each adapter row, measures each child at its
 * natural width and lays them end to end, shifted left by mCurrentX. A data change sets
 * mDataChanged, and the next onMeasure binds all rows again. onLayout then works out mMaxX, the
 * furthest scroll that still keeps the last row at the right edge. Drags set mCurrentX through
 * scrollToX. Flings run mScroller, which computeScroll reads on each frame. Both keep mCurrentX in
 * 0..mMaxX. Touches go to the children first and then to mGesture, which also turns single taps
 * into item clicks.
 */
package com.solvara.diaoyu.view.util;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * A list laid out left to right that scrolls and flings sideways. Every row of the adapter is a
 * child, which suits the short lists it shows (a week of weather). A tap on a row goes to the
 * OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    private boolean mDataChanged = false;
    /**
     * Pixels scrolled from the first row, from 0 to mMaxX.
     */
    private int mCurrentX = 0;
    private int mMaxX = 0;
    private Scroller mScroller;
    private GestureDetector mGesture;

    private DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // A content change keeps the scroll position, and onLayout clamps it if the rows got
            // narrower.
            mDataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            mDataChanged = true;
            mCurrentX = 0;
            requestLayout();
            invalidate();
        }
    };

    public HorizontalListView(Context context) {
        super(context);
        init();
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mScroller = new Scroller(getContext());
        mGesture = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Stops a running fling when a finger lands. Returning true lets the detector
                // receive the rest of the gesture.
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // GestureDetector gives distanceX as the previous x minus the current x, so a
                // finger moving left scrolls toward later rows.
                scrollToX(mCurrentX + (int) distanceX);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The velocity is negated for the same reason. The fling's bounds are 0 and mMaxX.
                mScroller.fling(mCurrentX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                Rect rect = new Rect();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    child.getHitRect(rect);
                    if (rect.contains((int) e.getX(), (int) e.getY())) {
                        // Child index i is also the adapter position, because fillChildren adds
                        // one child per row in order.
                        performItemClick(child, i, mAdapter.getItemId(i));
                        break;
                    }
                }
                return true;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            // Detaches from the old adapter so its changes no longer trigger layouts here.
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        removeAllViewsInLayout();
        mCurrentX = 0;
        mDataChanged = true;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    /**
     * Binds every row again, handing each old child back to the adapter for reuse.
     */
    private void fillChildren() {
        ArrayList<View> oldChildren = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            oldChildren.add(getChildAt(i));
        }
        removeAllViewsInLayout();
        if (mAdapter == null) {
            return;
        }
        for (int i = 0; i < mAdapter.getCount(); i++) {
            // The old child at the same index is offered to the adapter as convertView.
            View convertView = i < oldChildren.size() ? oldChildren.get(i) : null;
            View child = mAdapter.getView(i, convertView, this);
            LayoutParams params = child.getLayoutParams();
            if (params == null) {
                params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            }
            // addViewInLayout adds without requesting another layout, since this runs inside
            // onMeasure.
            addViewInLayout(child, -1, params, true);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mDataChanged) {
            mDataChanged = false;
            fillChildren();
        }
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Children may be at most as tall as the view, or any height when the parent sets no
        // limit.
        int childHeightSpec = heightMode == MeasureSpec.UNSPECIFIED
                ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                : MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.AT_MOST);
        int maxHeight = 0;
        int totalWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // An unspecified width lets each row take its own natural width.
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec);
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
            totalWidth += child.getMeasuredWidth();
        }
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? totalWidth : MeasureSpec.getSize(widthMeasureSpec);
        int height = heightMode == MeasureSpec.EXACTLY ? heightSize : maxHeight;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int totalWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            totalWidth += getChildAt(i).getMeasuredWidth();
        }
        // Five 200 px rows in a 720 px wide view give mMaxX = 1000 - 720 = 280. Rows that fit give
        // 0.
        mMaxX = Math.max(0, totalWidth - (right - left));
        mCurrentX = Math.min(mCurrentX, mMaxX);
        positionChildren();
    }

    private void positionChildren() {
        int x = -mCurrentX;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }

    private void scrollToX(int x) {
        mCurrentX = Math.max(0, Math.min(x, mMaxX));
        positionChildren();
        invalidate();
    }

    @Override
    public void computeScroll() {
        // While the scroller runs, each frame moves the rows and asks for the next redraw.
        if (mScroller.computeScrollOffset()) {
            scrollToX(mScroller.getCurrX());
            postInvalidate();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        // Children get the event first. It counts as handled if either the children or the
        // detector took it.
        handled |= mGesture.onTouchEvent(ev);
        return handled;
    }
}
