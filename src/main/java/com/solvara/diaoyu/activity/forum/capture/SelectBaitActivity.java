/*
 * Shows a fixed list of bait options in a ListView through SelectOneAdapter. When the header
 * publish button is tapped, it returns the adapter's getSelect() value to the caller under the
 * extra key "select" with result code 100, then closes. initView must run before initData, because
 * initData attaches the adapter to the list view that initView looks up.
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

public class SelectBaitActivity extends BaseActivity {

    private ListView selectListView;
    private SelectOneAdapter selectAdapter;

    private TextView btnSubmit;
    /**
     * Option labels in display order; initData fills it once and hands this same list to the
     * adapter.
     */
    private ArrayList<String> arrayList = new ArrayList<String>();

    @Override
    protected void initializationView(Bundle savedInstanceState) {

        super.initializationView(savedInstanceState);
        setContentView(R.layout.activity_select_bait);

        initView();
        initData();
        setTitle("饵料");
    }

    private void initView() {

        selectListView = (ListView) findViewById(R.id.select_list);
        btnSubmit = (TextView) findViewById(R.id.header_publish);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // Reads the selection at tap time; selectAdapter is assigned in initData, which
                // runs right after this listener is attached and before any tap can arrive.
                intent.putExtra("select",selectAdapter.getSelect());
                setResult(100, intent);
                finish();
            }
        });
    }

    private void initData() {
        arrayList.add("丸九");
        arrayList.add("老鬼");
        arrayList.add("化氏");
        arrayList.add("钓鱼王");
        arrayList.add("龙王恨");
        arrayList.add("天元");
        arrayList.add("自制饵料");
        arrayList.add("蚯蚓");
        arrayList.add("红虫");
        arrayList.add("拟饵");
        arrayList.add("其他");

        selectAdapter = new SelectOneAdapter(getApplicationContext(), arrayList);
        selectListView.setAdapter(selectAdapter);
    }
}
