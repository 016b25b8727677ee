/*
 * Lets the user choose a fishing method from a fixed ListView of eleven labels, reusing the
 * activity_select_bait layout. Tapping the header publish button returns SelectOneAdapter's
 * getSelect() value under the extra key "select" with result code 102 and finishes the screen.
 * initView must run before initData, because the adapter is attached to the list view that
 * initView looks up.
 */
package com.solvara.diaoyu.activity.forum.capture;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solvara.diaoyu.BaseActivity;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.view.adapter.select.SelectOneAdapter;

import java.util.ArrayList;

public class SelectFuncActivity extends BaseActivity {

    private ListView selectListView;
    private SelectOneAdapter selectAdapter;

    private TextView btnSubmit;
    /**
     * Method labels in display order, filled once by initData and shared with the adapter.
     */
    private ArrayList<String> arrayList = new ArrayList<String>();

    @Override
    protected void initializationView(Bundle savedInstanceState) {

        super.initializationView(savedInstanceState);
        setContentView(R.layout.activity_select_bait);

        initView();
        initData();
        setTitle("钓法");
    }

    private void initView() {

        selectListView = (ListView) findViewById(R.id.select_list);
        btnSubmit = (TextView) findViewById(R.id.header_publish);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // selectAdapter is created in initData, right after this listener is set and
                // before any tap can arrive.
                intent.putExtra("select",selectAdapter.getSelect());
                setResult(102, intent);
                finish();
            }
        });
    }

    private void initData() {
        arrayList.add("传统钓");
        arrayList.add("竟技钓");
        arrayList.add("台钓");
        arrayList.add("海钓");
        arrayList.add("矶钓");
        arrayList.add("溪流钓");
        arrayList.add("路亚钓");
        arrayList.add("远投钓");
        arrayList.add("筏钓");
        arrayList.add("飞蝇钓");
        arrayList.add("冰钓");

        selectAdapter = new SelectOneAdapter(getApplicationContext(), arrayList);
        selectListView.setAdapter(selectAdapter);
    }
}
