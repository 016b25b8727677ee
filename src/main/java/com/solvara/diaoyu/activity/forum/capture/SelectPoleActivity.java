/*
 * Offers nine rod-length choices in a ListView built on the activity_select_bait layout. The
 * header publish button returns SelectOneAdapter's getSelect() value under the extra key "select"
 * with result code 102 and closes the screen. initView must precede initData so the list view
 * exists when the adapter is attached.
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

public class SelectPoleActivity extends BaseActivity {

    private ListView selectListView;
    private SelectOneAdapter selectAdapter;

    private TextView btnSubmit;
    /**
     * Length labels as displayed; the first and last are open-ended ranges, and the ones between
     * are single lengths in metres.
     */
    private ArrayList<String> arrayList = new ArrayList<String>();

    @Override
    protected void initializationView(Bundle savedInstanceState) {

        super.initializationView(savedInstanceState);
        setContentView(R.layout.activity_select_bait);

        initView();
        initData();
        setTitle("钓杆长度");
    }

    private void initView() {

        selectListView = (ListView) findViewById(R.id.select_list);
        btnSubmit = (TextView) findViewById(R.id.header_publish);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // The extra carries whatever getSelect() returns at tap time; the adapter is set
                // by initData before the user can tap.
                intent.putExtra("select",selectAdapter.getSelect());
                setResult(102, intent);
                finish();
            }
        });
    }

    private void initData() {
        arrayList.add("3m以内");
        arrayList.add("3.6m");
        arrayList.add("3.9m");
        arrayList.add("4.5m");
        arrayList.add("5.4m");
        arrayList.add("6.3m");
        arrayList.add("7.2m");
        arrayList.add("8.1m");
        arrayList.add("9m以上");

        selectAdapter = new SelectOneAdapter(getApplicationContext(), arrayList);
        selectListView.setAdapter(selectAdapter);
    }
}
