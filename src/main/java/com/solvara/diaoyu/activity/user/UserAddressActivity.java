/*
 * Shows the current user's saved delivery addresses and lets the user pick one or delete one. On
 * start it fetches the list from the server, parses it into addressList and rebuilds the container
 * with one row view per entry. Tapping a row returns that address to the caller under
 * "select_address" with OrderReadyPayActivity.RESULT_CODE_SELECT_ADDRESS and closes the screen.
 * Long-pressing a row opens a confirm dialog that sends a delete request. The add button opens
 * UserAddressAddActivity with request code 1002, and a non-cancelled return for that code reloads
 * the list.
 */
package com.solvara.diaoyu.activity.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvara.diaoyu.BaseActivity;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.activity.mall.order.OrderReadyPayActivity;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.collect.user.UserAddressCollectItem;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;
import com.solvara.diaoyu.parse.Parse;
import com.solvara.diaoyu.view.item.user.UserAddressViewItem;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAddressActivity extends BaseActivity {

    /**
     * Current user, read once at startup; its uid goes into both the list request and the delete
     * request.
     */
    private User user;
    /**
     * Last list parsed from the server; null until the first load succeeds, replaced on each
     * reload and shortened locally after a delete.
     */
    private ArrayList<UserAddressCollectItem> addressList;

    private TextView btnAddAddress;

    private LinearLayout addressContainer;

    @Override
    protected void initializationView(Bundle savedInstanceState) {
        super.initializationView(savedInstanceState);
        setContentView(R.layout.activity_user_address);

        setTitle("收货地址");
        user = Global.curr.getUser(true);
        initView();
        addEventListeners();
        // Views must be bound before this call, because the network callback writes rows into
        // addressContainer.
        loadUserAddress();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_CANCELED counts, so both RESULT_OK and the add screen's own
        // result value 1002 trigger a reload for request code 1002.
        if (resultCode != RESULT_CANCELED && requestCode == 1002) {
            //地址增加完毕后回跳
            loadUserAddress();
        }
    }

    private void initView() {
        addressContainer = (LinearLayout) findViewById(R.id.address_container);
        btnAddAddress = (TextView) findViewById(R.id.btn_add_address);

    }

    private void addEventListeners() {

        btnAddAddress.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), UserAddressAddActivity.class);
                // Request code 1002 links the add screen's result back to onActivityResult, which
                // refetches the list.
                startActivityForResult(intent, 1002);
            }
        });
    }

    /**
     * 加载用户地址
     */
    private void loadUserAddress() {
        String url = "https://www.angler.example/api/user/address.html?uid=" + user.uid;
        // This callback overrides only success, so a failed request leaves the current rows on
        // screen.
        ServerHttp.getInstance().sendGet(url, new ServerCallback() {
            @Override
            public void success(JSONObject result) {
                super.success(result);
                // Reads the array under the "list" key; the parsed list replaces the previous one
                // as a whole.
                addressList = Parse.parseUserAddress(result, "list");
                showAddressList();
            }
        });
    }

    private void showAddressList() {
        // Every existing row is removed first, so a reload or a redraw after a delete never
        // duplicates entries.
        addressContainer.removeAllViews();
        for (int i = 0; i < addressList.size(); i++) {
            UserAddressViewItem userAddressViewItem = new UserAddressViewItem(this);
            userAddressViewItem.setData(addressList.get(i));
            addressContainer.addView(userAddressViewItem);

            // The handler reads the address back from the clicked view rather than from the loop
            // index, so it does not depend on i after the loop ends.
            userAddressViewItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserAddressViewItem addressView = (UserAddressViewItem) v;
                    UserAddressCollectItem userAddressCollectItem = addressView.getAddress();

                    //选择地址进行跳转
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("select_address", userAddressCollectItem);
                    intent.putExtras(bundle);
                    // The chosen address travels only through this result; the caller reads it
                    // from the "select_address" extra.
                    setResult(OrderReadyPayActivity.RESULT_CODE_SELECT_ADDRESS, intent);
                    finish();
                }
            });

            userAddressViewItem.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    UserAddressViewItem addressView = (UserAddressViewItem) v;
                    final UserAddressCollectItem userAddressCollectItem = addressView.getAddress();

                    String title = "";
                    String[] item = {"确认", "取消"};
                    // Item 0 confirms the deletion and item 1 only dismisses the dialog, because
                    // only which == 0 sends a request.
                    new AlertDialog.Builder(UserAddressActivity.this, 5).setTitle(title).setItems(item, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            if (which == 0) {
                                //确认删除地址
                                sendDelUserAddress(userAddressCollectItem);
                            }
                        }
                    }).show();
                    // Returning true consumes the long press, so the click handler does not also
                    // fire and return the address.
                    return true;
                }
            });
        }
    }

    private void sendDelUserAddress(final UserAddressCollectItem userAddressCollectItem) {
        // The delete is keyed by the address id together with the user's uid.
        String url = "https://www.angler.example/api/user/delAddress.html?uid=" + user.uid + "&id=" + userAddressCollectItem.id;
        ServerHttp.getInstance().sendGet(url, new ServerCallback() {
            @Override
            public void success(JSONObject result) {
                super.success(result);
                try {
                    int code = result.getInt("retisok");
                    String msg = result.getString("message");
                    // A retisok of 0 means the server refused; the server message is toasted in
                    // both branches, but only a nonzero code changes the list.
                    if (code == 0) {
                        //如果网络提交失败
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        // The list is updated locally and redrawn from the shortened list instead
                        // of being fetched again.
                        addressList.remove(userAddressCollectItem);
                        showAddressList();
                    }
                } catch (JSONException e) {
                    // A missing retisok or message key ends up here and leaves the list untouched.
                    e.printStackTrace();
                }
            }
        });
    }
}
