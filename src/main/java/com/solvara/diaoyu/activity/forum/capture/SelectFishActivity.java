/*
 * Presents a fixed set of fish species in a GridView through SelectMultiAdapter. When the header
 * publish button is tapped, it returns the adapter's getSelect() value under the extra key
 * "select" with result code 101 and closes. initView finds the grid and wires the button first;
 * initData then fills strSelectList and attaches the adapter, so the grid exists before the
 * adapter is set.
 */
package com.solvara.diaoyu.activity.forum.capture;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.solvara.diaoyu.BaseActivity;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.view.adapter.select.SelectMultiAdapter;

import java.util.ArrayList;

public class SelectFishActivity extends BaseActivity {

    /**
     * Species labels in grid order, filled once in initData; the adapter is built from this same
     * list.
     */
    private ArrayList<String> strSelectList = new ArrayList<String>();
    private GridView gvSelectList;
    private SelectMultiAdapter selectMultiAdapter;

    private TextView btnSubmit;

    @Override
    protected void initializationView(Bundle savedInstanceState) {
        super.initializationView(savedInstanceState);
        setContentView(R.layout.activity_select_fish);

        initView();
        initData();
        setTitle("选择鱼种");
    }

    private void initView() {

        gvSelectList = (GridView) findViewById(R.id.grid_list_view);
        btnSubmit = (TextView) findViewById(R.id.header_publish);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // selectMultiAdapter is only assigned in initData, which runs before the screen
                // can receive a tap, so it is set by the time this listener fires.
                intent.putExtra("select",selectMultiAdapter.getSelect());
                setResult(101, intent);
                finish();
            }
        });
    }

    private void initData() {

        strSelectList.add("鲤鱼");
        strSelectList.add("草鱼");
        strSelectList.add("青鱼");
        strSelectList.add("鲫鱼");
        strSelectList.add("白鲫");
        strSelectList.add("鲢鳙鱼");

        strSelectList.add("罗非鱼");
        strSelectList.add("鳊鱼");
        strSelectList.add("黑鱼");
        strSelectList.add("黄颡鱼");
        strSelectList.add("鲮鱼");

        strSelectList.add("鲶鱼");
        strSelectList.add("鲈鱼");
        strSelectList.add("翘嘴");
        strSelectList.add("鳜鱼");
        strSelectList.add("马口鱼");
        strSelectList.add("其它鱼");

        // The blank-line groups above only group the source; the grid shows all seventeen labels
        // as one sequence.
        selectMultiAdapter = new SelectMultiAdapter(getApplicationContext(),strSelectList);
        gvSelectList.setAdapter(selectMultiAdapter);
    }
}
