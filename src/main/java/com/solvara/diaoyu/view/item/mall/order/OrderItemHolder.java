/*
 * Binds one order to a list row and carries out the actions offered for it. setOrder gives the
 * nested list a new adapter over the order's lines and shows the item count and total.
 * refreshOrderStatus then maps the status to the buttons or status text that appear. A button tap
 * reaches onClick, which opens another screen with the order in a Bundle, asks before cancelling,
 * or sends a GET request. When a cancel or receive request succeeds, the order's status is changed
 * in place and sent out as an in-app broadcast.
 */
package com.solvara.diaoyu.view.item.mall.order;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvara.diaoyu.R;
import com.solvara.diaoyu.activity.forum.ReplyActivity;
import com.solvara.diaoyu.activity.mall.order.OrderExpressActivity;
import com.solvara.diaoyu.activity.mall.order.OrderReadyPayActivity;
import com.solvara.diaoyu.activity.mall.order.OrderRefundActivity;
import com.solvara.diaoyu.collect.order.CartCollectItem;
import com.solvara.diaoyu.collect.order.OrderCollectItem;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;
import com.solvara.diaoyu.view.adapter.mall.OrderDetailAdapter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderItemHolder implements View.OnClickListener{

    private View layoutView;
    private Context mContext;

    /**
     * Replaced on every setOrder, so the nested list shows the order bound last.
     */
    private OrderDetailAdapter detailAdapter;
    private OrderCollectItem orderCollectItem;

    private ListView detailListView;
    private TextView txtNum;
    private TextView txtTotalCash;

    private TextView txtOrderDesc;
    private TextView btnOrderCancel;
    private TextView btnOrderPay;
    private TextView btnOrderExpress;
    private TextView btnOrderRefund;
    private TextView btnOrderReply;
    private TextView btnOrderReceive;

    /**
     * Taken when the holder is created; its uid goes into the cancel and receive requests.
     */
    private User user = Global.curr.getUser(true);

    public OrderItemHolder(View layoutView, Context context) {
        this.layoutView = layoutView;
        mContext = context;
        initView();
        addEventListeners();
    }

    /**
     * Must follow construction, since it writes into the views found by initView.
     */
    public void setOrder(OrderCollectItem orderCollectItem){
        this.orderCollectItem = orderCollectItem;
        this.detailAdapter = new OrderDetailAdapter(this.orderCollectItem, mContext);
        this.detailListView.setAdapter(detailAdapter);
        // Joined with an empty string so setText receives text rather than a resource id.
        this.txtNum.setText(this.orderCollectItem.getTotalNum() + "");
        this.txtTotalCash.setText(" ¥ " + this.orderCollectItem.totalCash);

        refreshOrderStatus();
    }

    private void initView() {
        detailListView = (ListView) layoutView.findViewById(R.id.listview);
        // The nested list is made unclickable and disabled so its rows do not react to touches.
        detailListView.setClickable(false);
        detailListView.setEnabled(false);
        txtNum = (TextView) layoutView.findViewById(R.id.num);
        txtTotalCash = (TextView) layoutView.findViewById(R.id.total_cash);
        btnOrderCancel = (TextView) layoutView.findViewById(R.id.btn_order_cancel);
        btnOrderPay = (TextView) layoutView.findViewById(R.id.btn_order_pay);
        btnOrderExpress = (TextView) layoutView.findViewById(R.id.btn_order_express);
        btnOrderRefund = (TextView) layoutView.findViewById(R.id.btn_order_refund);
        btnOrderReply = (TextView) layoutView.findViewById(R.id.btn_order_reply);
        btnOrderReceive = (TextView) layoutView.findViewById(R.id.btn_order_receive);

        txtOrderDesc = (TextView) layoutView.findViewById(R.id.order_desc);
    }

    private void addEventListeners(){
        btnOrderCancel.setOnClickListener(this);
        btnOrderPay.setOnClickListener(this);
        btnOrderExpress.setOnClickListener(this);
        btnOrderRefund.setOnClickListener(this);
        btnOrderReply.setOnClickListener(this);
        btnOrderReceive.setOnClickListener(this);
    }

    private void refreshOrderStatus(){
        // A status with no case leaves the buttons and text from the previous bind, because only
        // the show methods call hideAllButton. Statuses 4 and 8 share one layout.
        switch (this.orderCollectItem.status){
            case -1:
                //已取消
                showAtNoCancel();
                break;
            case 0:
                //未付款
                showAtNoPay();
                break;
            case 1:
                //已支付
                showAtPay();
                break;
            case 2:
                //备货中
                showAtStock();
                break;
            case 3:
                //支付中
                showAtDoingPay();
                break;
            case 4:
                //发货中
                showAtSend();
                break;
            case 8:
                //已发货
                showAtSend();
                break;
            case 10:
                //已交易
                showAtWaitReply();
                break;
            case 12:
                //申请退款
                showAtRefund();
                break;
            case 13:
                //确认退款
                showAtRefundAccept();
                break;
            case 20:
                //已完成
                showAtAlready();
                break;
        }
    }

    /**
     * Each show method starts from hideAllButton, so only the controls it names end up visible,
     * whatever the row showed before.
     */
    private void showAtNoCancel(){
        hideAllButton();
        txtOrderDesc.setText("已取消");
        txtOrderDesc.setVisibility(View.VISIBLE);
    }

    /**
     * An unpaid order offers cancel and pay only.
     */
    private void showAtNoPay(){
        hideAllButton();
        btnOrderCancel.setVisibility(View.VISIBLE);
        btnOrderPay.setVisibility(View.VISIBLE);
    }

    private void showAtDoingPay(){
        hideAllButton();
        txtOrderDesc.setText("支付中");
        txtOrderDesc.setVisibility(View.VISIBLE);
    }

    private void showAtPay(){
        hideAllButton();
        btnOrderRefund.setVisibility(View.VISIBLE);
    }

    private void showAtStock(){
        hideAllButton();
        txtOrderDesc.setText("出货中");
        txtOrderDesc.setVisibility(View.VISIBLE);
    }

    /**
     * Offers tracking and confirming receipt.
     */
    private void showAtSend(){
        hideAllButton();
        btnOrderExpress.setVisibility(View.VISIBLE);
        btnOrderReceive.setVisibility(View.VISIBLE);
    }

    private void showAtWaitReply(){
        hideAllButton();
        btnOrderRefund.setVisibility(View.VISIBLE);
    }

    private void showAtAlready(){
        hideAllButton();
        txtOrderDesc.setText("订单完成");
        txtOrderDesc.setVisibility(View.VISIBLE);
    }

    private void showAtRefund(){
        hideAllButton();
        txtOrderDesc.setText("退款申请中");
        txtOrderDesc.setVisibility(View.VISIBLE);
    }

    private void showAtRefundAccept(){
        hideAllButton();
        txtOrderDesc.setText("退款申请已受理");
        txtOrderDesc.setVisibility(View.VISIBLE);
    }

    /**
     * Also hides the status text, which the text-only states show again after setting it.
     */
    private void hideAllButton(){
        btnOrderCancel.setVisibility(View.GONE);
        btnOrderPay.setVisibility(View.GONE);
        btnOrderExpress.setVisibility(View.GONE);
        btnOrderRefund.setVisibility(View.GONE);
        btnOrderReply.setVisibility(View.GONE);
        btnOrderReceive.setVisibility(View.GONE);
        txtOrderDesc.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Every button shares this listener, so the view id selects the action.
        switch (v.getId()){
            case R.id.btn_order_reply:
                openOrderReply();
                break;
            case R.id.btn_order_cancel:
                confirmCancelOrder();
                break;
            case R.id.btn_order_pay:
                openPaymentOrder();
                break;
            case R.id.btn_order_express:
                openOrderExpress();
                break;
            case R.id.btn_order_refund:
                openOrderRefund();
                break;
            case R.id.btn_order_receive:
                sendOrderReceive();
                break;
        }
    }

    /**
     * The request is sent only from the positive button, and the negative button does nothing.
     * setCancelable(false) stops back presses or outside taps from closing the dialog.
     */
    private void confirmCancelOrder(){
        new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setTitle("")
                .setMessage("是否取消该订单？")
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendCancelOrder();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    private void sendCancelOrder(){
        // The uid and the order id travel as query parameters.
        String url = "https://www.shop-api.example/api/mall/cancelGoodOrder.html?uid=" + user.uid + "&order_id=" + this.orderCollectItem.orderId;
        ServerHttp.getInstance().sendGet(url, new ServerCallback() {
            @Override
            public void success(JSONObject result) {
                super.success(result);
                try {
                    int code = result.getInt("retisok");
                    String message = result.getString("message");
                    // As in sendOrderReceive, a retisok of 0 means refusal and the message is
                    // toasted. Any other value is taken as success.
                    if (code == 0) {
                        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                    } else {
                        // The status changes on the bound order object, but the row is not redrawn
                        // here; the broadcast passes the changed order on.
                        orderCollectItem.status = -1;
                        dispatchOrderChange();
                    }
                } catch (JSONException e) {
                    // A reply lacking retisok or message is only logged, so the user sees nothing.
                    e.printStackTrace();
                }
            }
        });
    }

    private void openPaymentOrder(){
        ArrayList<CartCollectItem> arr = new ArrayList<>();
        // Every line of the order is cast to CartCollectItem, flagged selected and collected, so
        // the payment screen receives the whole order as a selected cart.
        for (int i = 0; i < this.orderCollectItem.getDetailList().size(); i++) {
            CartCollectItem item = (CartCollectItem) this.orderCollectItem.getDetailList().get(i);
            item.selected = true;
            arr.add(item);
        }
        Intent intent = new Intent(mContext, OrderReadyPayActivity.class);
        Bundle bundle = new Bundle();
        // Both values travel as Serializable extras, so the started screen works on copies and its
        // changes do not reach this holder's order.
        bundle.putSerializable("list", arr);
        bundle.putSerializable("order", this.orderCollectItem);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    private void openOrderExpress(){
        Bundle bundle = new Bundle();
        bundle.putSerializable("order", this.orderCollectItem);
        Intent intent = new Intent(mContext, OrderExpressActivity.class);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    private void openOrderRefund(){
        Bundle bundle = new Bundle();
        bundle.putSerializable("order", this.orderCollectItem);
        Intent intent = new Intent(mContext, OrderRefundActivity.class);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    private void openOrderReply(){
        Bundle info = new Bundle();
        // Unlike the line-level reply in OrderDetailHolder, this sends the order id as tid and
        // opens ReplyActivity.
        info.putString("tid", "" + this.orderCollectItem.orderId);
        info.putString("replyId", "0");
        info.putString("type", "5");
        Intent intent = new Intent(mContext, ReplyActivity.class);
        intent.putExtras(info);
        mContext.startActivity(intent);
    }

    private void sendOrderReceive(){
        // Confirms receipt. On success the status becomes 10, the value that lets
        // OrderDetailHolder rows show their discuss button.
        String url = "https://www.shop-api.example/api/mall/recieverGood.html?uid=" + user.uid + "&order_id=" + this.orderCollectItem.orderId;
        ServerHttp.getInstance().sendGet(url, new ServerCallback() {
            @Override
            public void success(JSONObject result) {
                super.success(result);
                try {
                    int code = result.getInt("retisok");
                    // Only the refusal branch reads message, so a successful reply without one
                    // still goes through.
                    if (code == 0) {
                        String message = result.getString("message");
                        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                    } else {
                        orderCollectItem.status = 10;
                        dispatchOrderChange();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the whole updated order. setPackage limits delivery to receivers in this app, and
     * those receivers must register for this action string.
     */
    private void dispatchOrderChange(){
        Bundle bundle = new Bundle();
        bundle.putSerializable("order", this.orderCollectItem);
        Intent intent = new Intent("com.diaoyu365.com.order.change");
        intent.setPackage(mContext.getPackageName());
        intent.putExtras(bundle);
        mContext.sendBroadcast(intent);
    }
}
