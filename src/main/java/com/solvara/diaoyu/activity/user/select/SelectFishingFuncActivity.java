/*
 * Lets the logged-in user pick several fishing methods from a fixed list shown in a grid through
 * SelectMultiAdapter. Submit joins the adapter's selection with spaces and sends it as fishing_way
 * in a GET. A retisok other than 0 stores the joined string on the user and sets it on
 * Global.curr. It then returns the selected list itself under "select" with result code 201.
 */
package com.solvara.diaoyu.activity.user.select;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvara.diaoyu.BaseActivity;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;
import com.solvara.diaoyu.view.adapter.select.SelectMultiAdapter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectFishingFuncActivity extends BaseActivity {
    private GridView                 gvSelectList;
    private TextView                 btnSubmit;
    private SelectMultiAdapter       selectMultiAdapter;
    /**
     * Labels in the order they appear in the grid; filled once by initData and given to the
     * adapter.
     */
    private ArrayList<String>        strSelectList = new ArrayList<>();
    private User                     user;

    @Override
    protected void initializationView(Bundle savedInstanceState) {
        super.initializationView(savedInstanceState);

        setContentView(R.layout.activity_select_fishing_func);

        user = Global.curr.getLoggedInUser();

        initView();
        initData();

        setTitle("选择钓法");
    }

    private void initView() {
        gvSelectList = (GridView) findViewById(R.id.grid_list_view);
        btnSubmit = (TextView) findViewById(R.id.header_publish);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateData();
            }
        });
    }

    /**
     * The order of adds fixes the grid order; the adapter is built only after all eleven entries
     * are in the list.
     */
    private void initData() {
        strSelectList.add("传统钓");
        strSelectList.add("竞技钓");
        strSelectList.add("台钓");
        strSelectList.add("海钓");
        strSelectList.add("矶钓");
        strSelectList.add("溪流钓");
        strSelectList.add("路亚钓");
        strSelectList.add("远投钓");
        strSelectList.add("筏钓");
        strSelectList.add("飞蝇钓");
        strSelectList.add("冰钓");

        selectMultiAdapter = new SelectMultiAdapter(getApplicationContext(), strSelectList);
        gvSelectList.setAdapter(selectMultiAdapter);
    }

    /**
     * There is no empty-selection check, so with nothing chosen fishing_way is sent as an empty
     * string.
     */
    private void updateData() {
        showProgressDialog();
        // Joined at click time from the adapter's current selection.
        String selectFishingWay = getSelectFishingWay();
        ServerHttp.getInstance().sendGet("https://www.fishing-app.example/api/user/setUserInfo.html" + "?uid=" + user.uid + "&fishing_way=" + selectFishingWay, new ServerCallback() {
            @Override
            public void success(JSONObject result) {
                super.success(result);
                hideProgressDialog();
                try {
                    if (result.getInt("retisok") == 0) {
                        String errMsg = result.getString("error");
                        Toast.makeText(getApplicationContext(), errMsg, Toast.LENGTH_SHORT).show();
                    } else {
                        updateDataSucc();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "服务器返回数据错误", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void updateDataSucc() {
        // Joins the selection again at response time, so it reflects the grid state when the reply
        // arrives.
        user.fishingWay = getSelectFishingWay();
        Global.curr.setUser(user);

        Intent data = new Intent();
        // The extra carries the selected ArrayList from the adapter, not the space-joined string
        // sent to the server.
        data.putExtra("select", selectMultiAdapter.getSelect());
        setResult(201, data);
        finish();
    }


    /**
     * Joins with one space between entries and none trailing: ["台钓", "海钓"] gives "台钓 海钓", one
     * entry gives just that entry, and an empty list gives "".
     */
    private String getSelectFishingWay() {
        ArrayList<String> selectList = selectMultiAdapter.getSelect();
        String strSelect = "";
        for (int i = 0; i < selectList.size(); i++) {
            if (i == selectList.size() - 1) {
                strSelect += selectList.get(i);
            } else {
                strSelect += selectList.get(i) + " ";
            }
        }
        return strSelect;
    }
}
