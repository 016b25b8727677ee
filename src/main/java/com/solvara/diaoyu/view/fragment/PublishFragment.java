/*
 * Shows a publish menu of five buttons, with this fragment as the click listener for all of them,
 * wired in initView once the layout is inflated. The fish button opens ForumWriteActivity, and the
 * other four only show a short toast with their label.
 */
package com.solvara.diaoyu.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.solvara.diaoyu.BaseFragment;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.activity.forum.ForumWriteActivity;

public class PublishFragment extends BaseFragment implements View.OnClickListener {

    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = null;
        // With a null container nothing is inflated, no listeners are set and null is returned.
        if (container != null) {
            view = View.inflate(activity, R.layout.fragment_publish, null);
            initView(view);
            v = view;
        }
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void initView(View view) {
        view.findViewById(R.id.btn_forum_fish).setOnClickListener(this);
        view.findViewById(R.id.btn_forum_skill).setOnClickListener(this);
        view.findViewById(R.id.btn_forum_food).setOnClickListener(this);
        view.findViewById(R.id.btn_forum_dd).setOnClickListener(this);
        view.findViewById(R.id.btn_forum_store).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_forum_fish:
                // The only case that navigates: the intent is built with the application context
                // but started from the host activity.
                Intent intent = new Intent(activity.getApplicationContext(), ForumWriteActivity.class);
                activity.startActivity(intent);
                break;
            case R.id.btn_forum_skill:
                // This and the remaining cases give feedback only and open nothing.
                Toast.makeText(activity.getApplicationContext(), "晒技巧", Toast.LENGTH_SHORT).show();
                break;
            case R.id.btn_forum_food:
                Toast.makeText(activity.getApplicationContext(), "晒美食", Toast.LENGTH_SHORT).show();
                break;
            case R.id.btn_forum_dd:
                Toast.makeText(activity.getApplicationContext(), "加钓点", Toast.LENGTH_SHORT).show();
                break;
            case R.id.btn_forum_store:
                Toast.makeText(activity.getApplicationContext(), "加渔具店", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }
}
