/*
 * Moves its first two children as one strip, offset by mMoveLen, using vertical drags that it
 * takes over from them. On each move, dispatchTouchEvent checks whether the drag should turn the
 * page: the top page can scroll no further toward its end, or the bottom page is at its start. If
 * so, it sends the children one ACTION_CANCEL and from then on changes mMoveLen itself. On
 * release, settle animates mMoveLen to 0 or -height and sets currPage when the animation ends.
 * onLayout places both children from mMoveLen.
 */
package com.solvara.diaoyu.view.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Two stacked pages of the container's size: the first child on top, the second below it. Pulling
 * up at the end of the first page brings up the second ("pull up for details"); pulling down at
 * the top of the second goes back. A drag past a quarter of the height turns the page.
 */
public class ScrollViewContainer extends RelativeLayout {

    private static final int PAGE_TOP = 0;
    private static final int PAGE_BOTTOM = 1;
    private static final int ANIM_TIME = 250;

    private int currPage = PAGE_TOP;
    /**
     * Offset of the pages: 0 shows the first page, -height the second.
     */
    private float mMoveLen = 0;
    private float mLastY;
    private boolean isDragging = false;
    private int mViewWidth;
    private int mViewHeight;
    private ValueAnimator animator;

    public ScrollViewContainer(Context context) {
        super(context);
    }

    public ScrollViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollViewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (getChildCount() < 2) {
            return super.dispatchTouchEvent(ev);
        }
        View topView = getChildAt(0);
        View bottomView = getChildAt(1);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getY();
                isDragging = false;
                if (animator != null) {
                    // ValueAnimator.cancel also calls onAnimationEnd, so a new touch snaps the
                    // pages to the running settle's target and sets currPage to match.
                    animator.cancel();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mLastY;
                mLastY = ev.getY();
                // On the top page, the finger must move up (dy < 0) while the top child cannot
                // scroll further down its content. On the bottom page, it must move down while the
                // bottom child is at its start.
                boolean startDrag = currPage == PAGE_TOP
                        ? dy < 0 && !topView.canScrollVertically(1)
                        : dy > 0 && !bottomView.canScrollVertically(-1);
                if (!isDragging && startDrag) {
                    isDragging = true;
                    // The page under the finger stops following it.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (isDragging) {
                    // Keeps the offset within -height..0. With height 1000 and offset -980, a dy
                    // of -50 gives -1000.
                    mMoveLen = Math.max(-mViewHeight, Math.min(0, mMoveLen + dy));
                    requestLayout();
                    // Returning true keeps the move from the children while the pages are being
                    // dragged.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isDragging) {
                    isDragging = false;
                    settle();
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void settle() {
        float target;
        if (currPage == PAGE_TOP) {
            // With height 1000, an offset of -300 is past -250, so the strip goes on to the bottom
            // page. An offset of -200 springs back to 0.
            target = mMoveLen < -mViewHeight / 4f ? -mViewHeight : 0;
        } else {
            // From the bottom page, an offset of -700 is above -750, meaning a pull down of more
            // than a quarter, so the strip goes back to the top page.
            target = mMoveLen > -mViewHeight * 3 / 4f ? 0 : -mViewHeight;
        }
        animator = ValueAnimator.ofFloat(mMoveLen, target);
        animator.setDuration(ANIM_TIME);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mMoveLen = (Float) animation.getAnimatedValue();
                requestLayout();
            }
        });
        final float end = target;
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mMoveLen = end;
                // currPage changes only here, so a drag that springs back keeps the page it
                // started on.
                currPage = end == 0 ? PAGE_TOP : PAGE_BOTTOM;
                requestLayout();
            }
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mViewWidth = getMeasuredWidth();
        mViewHeight = getMeasuredHeight();
        // Each page fills the container.
        for (int i = 0; i < getChildCount() && i < 2; i++) {
            // Both pages are forced to the container's exact size, so a page's height equals
            // mViewHeight.
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(mViewWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(mViewHeight, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount() && i < 2; i++) {
            // At mMoveLen -1000 with height 1000, the first child sits at -1000 and the second at
            // 0.
            int top = (int) mMoveLen + i * mViewHeight;
            getChildAt(i).layout(0, top, mViewWidth, top + mViewHeight);
        }
    }
}
