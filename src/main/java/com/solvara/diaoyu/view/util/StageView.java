/*
 * Shows one step of a staged track made of a top line, a stage picture and a bottom line. setType
 * stores the step kind and adjusts the inflated layout: START hides the top line and shows the
 * active flag, END hides the bottom line, and MIDDLE keeps the layout as inflated. Each branch
 * only hides or sets, so nothing from an earlier setType call is restored.
 */
package com.solvara.diaoyu.view.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.solvara.diaoyu.R;

public class StageView extends FrameLayout {

    public enum StageViewType {
        START, MIDDLE, END
    }

    private StageViewType type;

    private View layoutView;
    private View topView;
    private View bottomView;
    private ImageView stagePic;

    public StageView(@NonNull Context context) {
        super(context);
        initView();
    }

    public void setType(StageViewType type) {
        this.type = type;
        showStageView();
    }

    private void initView() {
        layoutView = LayoutInflater.from(getContext()).inflate(R.layout.include_stage_view, this);
        topView = layoutView.findViewById(R.id.top_line);
        bottomView = layoutView.findViewById(R.id.bottom_line);
        stagePic = layoutView.findViewById(R.id.stage_pic);
    }

    private void showStageView() {
        // A switch on a null enum throws a NullPointerException, so setType needs a non-null
        // value.
        switch (type) {
            case START:
                showStartView();
                break;
            case MIDDLE:
                showMiddleView();
                break;
            case END:
                showEndView();
                break;
        }
    }

    private void showStartView() {
        // INVISIBLE rather than GONE keeps the line's space, so the picture stays at the same
        // offset in every step.
        topView.setVisibility(INVISIBLE);
        stagePic.setImageResource(R.drawable.stage_flag_active);
    }

    private void showMiddleView() {

    }

    private void showEndView() {
        bottomView.setVisibility(INVISIBLE);
    }
}
