/*
 * Shows one daily task as a row with an icon chosen by type, the task description and an embedded
 * TaskDoButton. setTask stores the task and Handler and redraws, and the button is rebound to the
 * same task and Handler.
 */
package com.solvara.diaoyu.view.item.user;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.user.TaskCollectItem;
import com.solvara.diaoyu.view.item.task.TaskDoButton;

/**
 * 任务列表日常任务item
 */
public class TaskNItemView extends FrameLayout {

    private Handler mHandler;
    private View layoutView;
    private ImageView taskIcon;
    private TextView taskDesc;

    private LinearLayout taskButtonContainer;
    private TaskDoButton taskDoButton;

    private TaskCollectItem task;

    public TaskNItemView(Context context) {
        super(context);

        initView();

    }

    /**
     * type only selects the icon and is not stored.
     */
    public void setTask(TaskCollectItem taskCollectItem, int type, Handler handler) {
        this.task = taskCollectItem;
        this.mHandler = handler;
        showTaskDetail(type);
    }

    private void initView() {
        layoutView = LayoutInflater.from(getContext()).inflate(R.layout.include_task_normal_view, this);
        taskIcon = (ImageView) layoutView.findViewById(R.id.task_icon);
        taskDesc = (TextView) layoutView.findViewById(R.id.task_describe);
        taskButtonContainer = (LinearLayout) layoutView.findViewById(R.id.task_button_container);
        taskDoButton = new TaskDoButton(getContext());
        taskButtonContainer.addView(taskDoButton);

    }

    private void showTaskDetail(int type) {

        // 2 picks icon_task_3, 1 picks icon_task_2, and any other value, including 0, picks
        // icon_task_1.
        if (type == 2) {
            taskIcon.setImageResource(R.drawable.icon_task_3);
        } else if (type == 1) {
            taskIcon.setImageResource(R.drawable.icon_task_2);
        } else {
            taskIcon.setImageResource(R.drawable.icon_task_1);
        }
        taskDesc.setText(task.describe);
        taskDoButton.setTask(task, mHandler);
    }
}
