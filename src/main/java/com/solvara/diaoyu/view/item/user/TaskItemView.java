/*
 * Shows one fixed task as a row with a step icon, a title and a description, and hosts a
 * TaskDoButton for the task's action. setData stores the task and Handler and redraws. The
 * embedded button receives the same Handler, so reward results reach the owner of the list.
 */
package com.solvara.diaoyu.view.item.user;

import android.content.Context;
import android.graphics.drawable.Drawable;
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
 * 任务列表规定任务item
 */
public class TaskItemView extends FrameLayout {

    private Handler mHandler;
    private View layoutView;

    private ImageView taskStep;
    /**
     * The step image from the layout, saved at inflation so that a row rebound to an unfinished
     * task can restore it.
     */
    private Drawable defaultStepDrawable;
    private TextView taskTitle;
    private TextView taskDescribe;
    private View bottomLine;

    private LinearLayout taskButtonContainer;
    private TaskDoButton taskDoButton;

    private TaskCollectItem taskCollectItem;

    public TaskItemView(Context context) {
        super(context);
        initView();
    }


    public void setData(TaskCollectItem taskCollectItem, Handler handler) {
        this.taskCollectItem = taskCollectItem;
        this.mHandler = handler;
        showTaskDetail();
    }

    public void hideLine(){
        bottomLine.setVisibility(GONE);
    }

    private void initView() {
        layoutView = LayoutInflater.from(getContext()).inflate(R.layout.include_user_task, this);
        taskStep = (ImageView) layoutView.findViewById(R.id.task_step);
        defaultStepDrawable = taskStep.getDrawable();
        taskTitle = (TextView) layoutView.findViewById(R.id.task_title);
        taskDescribe = (TextView) layoutView.findViewById(R.id.task_describe);
        taskButtonContainer = (LinearLayout) layoutView.findViewById(R.id.task_button_container);
        bottomLine = layoutView.findViewById(R.id.bottom_line);
        // One button per row, created once and rebound on each setData.
        taskDoButton = new TaskDoButton(getContext());
        taskButtonContainer.addView(taskDoButton);

    }

    private void showTaskDetail() {

        taskTitle.setText(taskCollectItem.title);
        taskDescribe.setText(taskCollectItem.describe);

        // Status 1 shows the completed icon; every other status restores the saved default, which
        // matters when the row is rebound from a finished task to an unfinished one.
        if (taskCollectItem.status == 1) {
            taskStep.setImageResource(R.drawable.icon_list1);
        } else {
            taskStep.setImageDrawable(defaultStepDrawable);
        }
        taskDoButton.setTask(taskCollectItem, mHandler);
    }
}
