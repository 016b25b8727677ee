/*
 * Wraps a TextSwitcher whose two TextView children are built by makeView when the constructor
 * calls setFactory. The constructor only builds the enter and leave animations; next() installs
 * them on the switcher. Until next() has run, the switcher has no animations, so setText swaps the
 * line with no motion. After next(), the outgoing child rises one own height while fading out, and
 * the incoming one rises from one height below while fading in.
 */
package com.solvara.diaoyu.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

/**
 * A one-line text that rolls up to its next line. The first setText shows at once; after next(),
 * each setText slides the old line out at the top and the new one in from the bottom.
 */
public class AutoVerticalScrollTextView extends TextSwitcher implements ViewSwitcher.ViewFactory {

    /**
     * Milliseconds; set on each whole AnimationSet, so the slide and the fade of one line run
     * together for 500 ms.
     */
    private static final int ANIM_TIME = 500;

    private Animation inAnimation;
    private Animation outAnimation;

    public AutoVerticalScrollTextView(Context context) {
        this(context, null);
    }

    public AutoVerticalScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // RELATIVE_TO_SELF 1.0 is one full height of the child, so the new line starts just below
        // the view and stops at its place, its alpha going from 0 to 1.
        inAnimation = createAnim(1.0f, 0.0f, 0.0f, 1.0f);
        // Mirror of the enter animation: the old line moves from 0 to one height above (-1.0) and
        // fades from 1 to 0.
        outAnimation = createAnim(0.0f, -1.0f, 1.0f, 0.0f);
        // ViewSwitcher.setFactory calls makeView at once for both children, so the layout and text
        // style set there apply to the two lines the switcher alternates.
        setFactory(this);
    }

    private Animation createAnim(float fromY, float toY, float fromAlpha, float toAlpha) {
        // The true argument shares one interpolator between the translate and the alpha, so
        // position and opacity change at the same rate.
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY));
        set.addAnimation(new AlphaAnimation(fromAlpha, toAlpha));
        set.setDuration(ANIM_TIME);
        return set;
    }

    @Override
    public View makeView() {
        TextView textView = new TextView(getContext());
        textView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        // One line, cut with an ellipsis at the end, keeps every text the same height as the
        // switcher, which the one-height slide relies on.
        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextColor(Color.rgb(51, 51, 51));
        // The single-float setTextSize is in scaled pixels, so 14 follows the user's font scale.
        textView.setTextSize(14);
        return textView;
    }

    /**
     * Makes the following setText roll to its line.
     */
    public void next() {
        // The identity checks let next() be called before every setText without setting the same
        // animation again; calling it once is enough to keep later changes animated.
        if (getInAnimation() != inAnimation) {
            setInAnimation(inAnimation);
        }
        if (getOutAnimation() != outAnimation) {
            setOutAnimation(outAnimation);
        }
    }
}
