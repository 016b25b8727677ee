/*
 * Shows a list of DuobaoLogCollectItem entries in a grid inside a FishDialog-styled dialog with a
 * close icon. The constructor inflates include_duobao_win_log and wires up the close button, so
 * the layout exists before any data arrives. setData then builds a new DuobaoWinLogListAdapter for
 * the given list and attaches it to the grid, replacing any earlier adapter.
 */
package com.solvara.diaoyu.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.duobao.DuobaoLogCollectItem;
import com.solvara.diaoyu.view.adapter.duobao.DuobaoWinLogListAdapter;

import java.util.ArrayList;

public class DuobaoWinDialog extends Dialog {

    private View layoutView;
    private GridView gridView;
    private ImageView btnClose;
    private ArrayList<DuobaoLogCollectItem> winLogList;
    private DuobaoWinLogListAdapter winLogListAdapter;
    public DuobaoWinDialog(Context context) {
        super(context, R.style.FishDialog);
        initView();
        addEventListeners();
    }
    public void setData(ArrayList<DuobaoLogCollectItem> winLogListData)
    {
        winLogList = winLogListData;
        winLogListAdapter = new DuobaoWinLogListAdapter(winLogListData, getContext());
        gridView.setAdapter(winLogListAdapter);
    }
    private void initView()
    {
        // initView must run before addEventListeners, which needs btnClose from this layout.
        layoutView = LayoutInflater.from(getContext()).inflate(R.layout.include_duobao_win_log, null);
        setContentView(layoutView);
        gridView = (GridView)layoutView.findViewById(R.id.duobao_win_gridview);
        btnClose = (ImageView)layoutView.findViewById(R.id.close_img);
    }
    private void addEventListeners()
    {
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DuobaoWinDialog.this.dismiss();
            }
        });
    }
}
