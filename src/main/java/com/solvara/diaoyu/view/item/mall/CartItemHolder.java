/*
 * Binds one shopping-cart row. setData fills the views from a CartCollectItem. Clicks on the check
 * area and on the plus and minus buttons change that item and report to the Handler given to the
 * constructor. A quantity change is applied on screen first and then sent to the server as a GET
 * request. A reply with retisok 0 undoes the change; any other reply refreshes the button
 * backgrounds and sends message 201. Selection toggles send message 200 with the item attached.
 * setData must run before any click or toggleSelect, because they all read the bound item.
 */
package com.solvara.diaoyu.view.item.mall;

import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.order.CartCollectItem;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车的ViewHolder
 */

public class CartItemHolder implements View.OnClickListener{
    private Context mContext;
    private User user;
    private View layoutView;
    private CartCollectItem cartCollectItem;
    private TextView txtTitle, txtModel,txtPrice, txtDiscountPrice, txtNumber, addBtn, subBnt;
    private RadioButton checkBtn;
    private Handler mHandler;
    private LinearLayout llCheckBtn;
    private ImageView picImg;
    public CartItemHolder(View view, Context context, Handler handler) {
        this.layoutView = view;
        this.mContext = context;
        this.mHandler = handler;
        // The user is read once, when the holder is built, and its uid goes into every quantity
        // request this holder sends.
        this.user = Global.curr.getUser(true);
        initView();
        addEventListeners();
    }

    /**
     * Unchecks only the radio button. cartCollectItem.selected keeps its value, so the two can
     * disagree until the next toggle.
     */
    public void refreshSelect(){
        this.checkBtn.setChecked(false);
    }

    /**
     * Sets both the button and the item's selected flag, unlike refreshSelect. No handler message
     * is sent here.
     */
    public void toggleSelect(boolean isSelectAll) {
        this.checkBtn.setChecked(isSelectAll);
        cartCollectItem.selected = isSelectAll;
    }

    /**
     * Reports the radio button's state, not cartCollectItem.selected; after refreshSelect the two
     * can differ.
     */
    public boolean checkSelect(){
        return this.checkBtn.isChecked();
    }

    /**
     * Rebinds this holder to another item. Quantity callbacks still pending for the previous item
     * compare identities before they touch the count text.
     */
    public void setData(CartCollectItem item) {
        this.cartCollectItem = item;
        Glide.with(mContext).load(cartCollectItem.pic).into(picImg);
        txtTitle.setText(cartCollectItem.proName);
        txtModel.setText(cartCollectItem.model);
        // sellPrice is shown as the current price, and oriPrice goes into the struck-through
        // field.
        txtPrice.setText("¥ " + item.sellPrice);
        txtDiscountPrice.setText("¥ " + item.oriPrice);
        // Concatenating with an empty string passes text to the TextView. TextView.setText with a
        // bare int would instead look up a string resource.
        txtNumber.setText("" + item.num);
        // Strike-through is added to the paint's existing flags.
        txtDiscountPrice.getPaint().setFlags(txtDiscountPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // 显示开启或者禁用inc或是sub按钮
        checkIncAndSubButton();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        this.picImg = layoutView.findViewById(R.id.pic);
        this.txtTitle = layoutView.findViewById(R.id.title);
        this.txtModel = layoutView.findViewById(R.id.model);
        this.txtPrice = layoutView.findViewById(R.id.price);
        this.txtDiscountPrice = layoutView.findViewById(R.id.discount_cash);
        this.addBtn = layoutView.findViewById(R.id.inc_btn);
        this.subBnt = layoutView.findViewById(R.id.sub_btn);
        this.txtNumber = layoutView.findViewById(R.id.number);
        this.checkBtn = layoutView.findViewById(R.id.check);
        this.llCheckBtn = layoutView.findViewById(R.id.check_ll);
    }

    private void addEventListeners() {
        // Selection listens on the surrounding check_ll layout, not on the radio button itself.
        // onClick dispatches on the view id.
        this.llCheckBtn.setOnClickListener(this);
        this.addBtn.setOnClickListener(this);
        this.subBnt.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sub_btn:
                subNumber();
                break;
            case R.id.check_ll:
                this.selectIt();
                break;
            case R.id.inc_btn:
                this.incNumber();
                break;
        }
    }

    /**
     * select 按钮选中
     */
    private void selectIt() {
        // The item's flag leads and the button follows it. Message 200 then carries the item, so
        // the handler can read the new selected value.
        cartCollectItem.selected = !cartCollectItem.selected;
        checkBtn.setChecked(cartCollectItem.selected);
        Message message = new Message();
        message.what = 200;
        message.obj = this.cartCollectItem;
        this.mHandler.sendMessage(message);
    }

    /**
     * 购物车数量增加
     */
    private void incNumber() {
        // The client caps the count at 10; at 10 a click does nothing and sends no request.
        // Example: num 9 becomes 10 on screen at once, and the request follows.
        if (this.cartCollectItem.num < 10) {
            // The item is captured so the callback adjusts that same item even if setData rebinds
            // this holder before the reply arrives.
            final CartCollectItem item = this.cartCollectItem;
            this.cartCollectItem.num++;
            this.txtNumber.setText("" + this.cartCollectItem.num);
            ServerHttp.getInstance().
                    sendGet("https://www.shop.example/api/mall/incCart.html?uid=" + this.user.uid + "&pd_id=" + this.cartCollectItem.detailId,
                            new ServerCallback() {
                                public void success(JSONObject result) {
                                    super.success(result);
                                    try {
                                        // retisok 0 shows the server message and restores the
                                        // local count. Any other code refreshes the
                                        // button backgrounds and sends what 201.
                                        int code = result.getInt("retisok");
                                        String message = result.getString("message");
                                        if (code == 0) {
                                            item.num--;
                                            // A reused holder may now show a different item, so
                                            // the text is rewritten only if it still shows the
                                            // captured one.
                                            if (CartItemHolder.this.cartCollectItem == item) {
                                                CartItemHolder.this.txtNumber.setText("" + item.num);
                                            }
                                            Toast.makeText(CartItemHolder.this.mContext, message, Toast.LENGTH_LONG).show();
                                        } else {
                                            // Backgrounds change only after the server accepts the
                                            // change. At 10, the plus button takes btn_border_gray
                                            // only once the reply comes back.
                                            CartItemHolder.this.checkIncAndSubButton();
                                            CartItemHolder.this.dispatchNumberChange();
                                        }
                                    } catch (JSONException e) {
                                        // If the reply lacks retisok or message, it is only
                                        // logged. The count then stays at its new local value and
                                        // no message is sent.
                                        e.printStackTrace();
                                    }
                                }
                            });
        }
    }

    /**
     * 购物车数据减少
     */
    private void subNumber() {
        // The count never goes below 1 here; at 1 a click is ignored. Example: num 2 becomes 1,
        // and after a successful reply the minus button gets btn_border_gray.
        if (this.cartCollectItem.num > 1) {
            final CartCollectItem item = this.cartCollectItem;
            this.cartCollectItem.num--;
            this.txtNumber.setText("" + this.cartCollectItem.num);
            ServerHttp.getInstance()
                    .sendGet("https://www.shop.example/api/mall/subCart.html?uid=" + this.user.uid + "&pd_id=" + this.cartCollectItem.detailId,
                            new ServerCallback() {
                                public void success(JSONObject result) {
                                    super.success(result);
                                    try {
                                        // Same reply handling as incNumber: code 0 shows the
                                        // message and restores the count, anything else
                                        // refreshes the buttons and notifies the handler.
                                        int code = result.getInt("retisok");
                                        String message = result.getString("message");
                                        if (code == 0) {
                                            item.num++;
                                            if (CartItemHolder.this.cartCollectItem == item) {
                                                CartItemHolder.this.txtNumber.setText("" + item.num);
                                            }
                                            Toast.makeText(CartItemHolder.this.mContext, message, Toast.LENGTH_LONG).show();
                                        } else {
                                            CartItemHolder.this.checkIncAndSubButton();
                                            CartItemHolder.this.dispatchNumberChange();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

        }
    }

    /**
     * 显示开启或者禁用Inc或是Sub按钮
     */
    private void checkIncAndSubButton() {
        // Only backgrounds change here. Both buttons stay clickable, and the 1 and 10 bounds in
        // subNumber and incNumber are what stop further changes. At num 1, minus gets
        // btn_border_gray and plus gets bg_border_gray; at 10 it is the reverse.
        if (this.cartCollectItem.num > 1) {
            this.subBnt.setBackgroundResource(R.drawable.bg_border_gray);
        } else {
            this.subBnt.setBackgroundResource(R.drawable.btn_border_gray);
        }

        if (this.cartCollectItem.num < 10) {
            this.addBtn.setBackgroundResource(R.drawable.bg_border_gray);
        } else {
            this.addBtn.setBackgroundResource(R.drawable.btn_border_gray);
        }
    }

    /**
     * 数量变化之后，就发走数据统计
     */
    private void dispatchNumberChange(){
        // Message 201 carries no object, so the handler learns only that some count changed and
        // has to read counts from its own items.
        Message msg = new Message();
        msg.what = 201;
        this.mHandler.sendMessage(msg);
    }
}
