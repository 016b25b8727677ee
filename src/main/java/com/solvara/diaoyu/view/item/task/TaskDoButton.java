/*
 * Renders the action button for one task and acts on taps according to the task's state. setTask
 * stores the task and the parent's Handler, then showButtonDetail picks one of three states:
 * completed (status 1, grey label), claimable (currNum has reached totalNum, green label that
 * requests the reward), or in progress (a tap opens a screen chosen by taskFlag). A successful
 * reward request notifies the parent through the Handler, marks the task completed locally and
 * redraws the button. setTask must run before any tap, because the listeners read task and
 * mHandler.
 */
package com.solvara.diaoyu.view.item.task;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvara.diaoyu.R;
import com.solvara.diaoyu.activity.WebViewActivity;
import com.solvara.diaoyu.activity.diao.DiaoListActivity;
import com.solvara.diaoyu.activity.forum.ThreadListActivity;
import com.solvara.diaoyu.activity.user.StarUserActivity;
import com.solvara.diaoyu.activity.user.UserActivity;
import com.solvara.diaoyu.collect.item.ForumCateCollectItem;
import com.solvara.diaoyu.collect.user.TaskCollectItem;
import com.solvara.diaoyu.collect.user.TaskRewardCollectItem;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;
import com.solvara.diaoyu.parse.Parse;
import com.solvara.diaoyu.util.UrlUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务状态按钮：向前进行
 * 已完成
 * 领取奖励
 */
public class TaskDoButton extends FrameLayout {

    /**
     * Supplied by setTask; it receives the reward message after a successful claim.
     */
    private Handler mHandler;
    private View layoutView;
    private TextView tvTaskFinish;

    private TaskCollectItem task;

    /**
     * Guards the reward request so that repeated taps send only one request; it is set back to
     * true when the server's success callback runs.
     */
    private boolean canClick = true;

    /**
     * The current user, read once at construction; its uid goes into the reward request.
     */
    private User user;

    public TaskDoButton(Context context) {
        super(context);
        user = Global.curr.getUser(true);
        initView();
    }

    /**
     * Rebinding replaces the task and handler and redraws; the listener set by the chosen branch
     * replaces any earlier listener on the same TextView.
     */
    public void setTask(TaskCollectItem taskCollectItem, Handler handler) {
        this.task = taskCollectItem;
        this.mHandler = handler;
        showButtonDetail();
    }

    private void initView() {
        layoutView = LayoutInflater.from(getContext()).inflate(R.layout.include_task_button, this);
        tvTaskFinish = (TextView) layoutView.findViewById(R.id.task_btn);
    }

    /**
     * The branches are checked in order, so a task with status 1 shows as completed even when
     * currNum >= totalNum. Example: status 0, currNum 3, totalNum 3 takes the claim branch, while
     * currNum 2 of 3 takes the last branch.
     */
    private void showButtonDetail() {
        // 任务已完成
        if (task.status == 1) {
            tvTaskFinish.setTextColor(getContext().getResources().getColor(R.color.bg_gray));
            tvTaskFinish.setText("已完成");
            tvTaskFinish.setBackgroundResource(R.drawable.border_gray_corner);

            // 任务未完成，且已经完成任务，可领取奖励
        } else if (task.currNum >= task.totalNum) {
            tvTaskFinish.setTextColor(getContext().getResources().getColor(R.color.btn_color_green));
            tvTaskFinish.setText("领取奖励");
            tvTaskFinish.setBackgroundResource(R.drawable.border_green_corner);
            tvTaskFinish.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (canClick) {
                        // Cleared before the request goes out, so a second tap during the network
                        // call is ignored.
                        canClick = false;
                        getTaskReward();
                    }
                }
            });

            // 任务未完成，前往进行
        } else {
            // This branch only sets a listener; the text, colour and background stay as the
            // inflated layout gives them.
            tvTaskFinish.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    showTaskDetail();
                }
            });

        }

    }

    private void showTaskDetail() {
        // Several flags share one destination; any flag not listed makes the tap do nothing.
        switch (task.taskFlag) {
            case 1001:
            case 1002:
            case 1003:
            case 1007:
            case 1008:
            case 2003:
                showCatpureThread();
                break;
            case 1004:
                showInviteFriend();
                break;
            case 1005:
                showAddDiaoDian();
                break;
            case 1006:
            case 2002:
                showStarUser();
                break;
            case 2001:
                showUserInfo();
                break;
            default:
                break;
        }
    }

    /**
     * 领取任务奖励
     */
    private void getTaskReward() {
        // Returns early for a finished task, so a claim is never sent for it.
        if (task.status == 1) {
            return;
        }

        // The request carries the user's uid and the task flag as query parameters.
        ServerHttp.getInstance().sendGet(
                "https://www.fishing-app.example/api/user/finishTask.html?uid=" + user.uid + "&flag=" + task.taskFlag,
                new ServerCallback() {
                    @Override
                    public void success(JSONObject jsonObject) {
                        super.success(jsonObject);

                        // Reset before parsing, so the button accepts taps again whatever the
                        // server answered.
                        canClick = true;

                        try {

                            // A retisok of 1 means the reward was granted; any other value only
                            // shows the server's message. A missing key throws JSONException,
                            // which is logged and leaves the label unchanged.
                            int state = jsonObject.getInt("retisok");
                            TaskRewardCollectItem rewardCollectItem = Parse.parseTaskReward(jsonObject);

                            if(state == 1){
                                Toast.makeText(getContext(), rewardCollectItem.msg, Toast.LENGTH_SHORT).show();
                                taskFinishSuccess(rewardCollectItem);

                            }else{
                                Toast.makeText(getContext(), rewardCollectItem.msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 任务完成，领取奖励成功之后
     */
    private void taskFinishSuccess(TaskRewardCollectItem rewardCollectItem){
        // The parent handler receives what 400 with the parsed reward as obj; mHandler must be
        // non-null at this point.
        Message msg = new Message();
        msg.what = 400;
        msg.obj = rewardCollectItem;
        mHandler.sendMessage(msg);

        // Marking the task completed locally and redrawing switches the label to the completed
        // state without reloading the list.
        task.status = 1;
        showButtonDetail();
    }

    /**
     * 打开分类11的帖子列表
     */
    private void showCatpureThread() {
        // Looks up forum category 11 and passes it to the thread list as the "cate" extra.
        ForumCateCollectItem forumCateCollectItem = Global.data.forumCateCollect.getForumCate(11);

        Bundle bundle = new Bundle();
        bundle.putSerializable("cate", forumCateCollectItem);

        Intent intent = new Intent(getContext(), ThreadListActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets the intent start from a Context that may not be an Activity;
        // the other launchers below set it for the same reason.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(bundle);
        getContext().startActivity(intent);

    }

    /**
     * 邀请好友(有奖励)
     */
    private void showInviteFriend() {
        Intent intent = new Intent(getContext(), WebViewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("url", UrlUtil.inviteHasGiftUrl());
        getContext().startActivity(intent);
    }

    /**
     * 钓点列表界面
     */
    private void showAddDiaoDian() {
        Intent intent2 = new Intent(getContext(), DiaoListActivity.class);
        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent2);
    }

    /**
     * 认识大V
     */
    private void showStarUser() {
        Intent intent = new Intent(getContext(), StarUserActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    /**
     * 个人信息界面
     */
    private void showUserInfo() {
        Intent intent = new Intent(getContext(), UserActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

}
