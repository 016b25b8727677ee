/*
 * Binds shopping-cart entries into rows and coordinates their check state across rows. getView
 * inflates include_cart_item for new rows and builds each CartItemHolder with the shared Handler,
 * so holders can report to the screen that owns it. Every new holder is also kept in holderArr.
 * refreshSelect, toggleSelect and checkSelectAll walk holderArr to refresh, set or test the check
 * state of every holder created so far.
 */
package com.solvara.diaoyu.view.adapter.mall;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.order.CartCollectItem;
import com.solvara.diaoyu.view.item.mall.CartItemHolder;

import java.util.ArrayList;

/**
 * 购物车的Adapter
 */
public class CartAdapter extends BaseAdapter {
    private ArrayList<CartCollectItem> cartList;
    private Context mContext;

    /**
     * Passed unchanged to each CartItemHolder; the adapter itself sends nothing on it.
     */
    private Handler mHalder;


    /**
     * Gets one entry per inflated row, added in getView only when convertView is null, so recycled
     * rows are not added twice.
     */
    private ArrayList<CartItemHolder> holderArr;

    public CartAdapter(ArrayList<CartCollectItem> arrList,Context context,Handler handler){
        this.cartList = arrList;
        this.mContext = context;
        this.mHalder = handler;
        this.holderArr = new ArrayList<>();
    }

    public void refreshSelect(){
        for(int i=0;i<holderArr.size();i++){
            holderArr.get(i).refreshSelect();
        }
    }

    public void toggleSelect(boolean check){
        for(int i=0;i<holderArr.size();i++){
            holderArr.get(i).toggleSelect(check);
        }
    }

    /**
     * Stops at the first holder whose checkSelect is false; with no holders yet, the loop never
     * runs and the result is true.
     */
    public boolean checkSelectAll(){
        boolean selectAll = true;
        for(int i=0;i<holderArr.size() ;i++){
            if(!holderArr.get(i).checkSelect()){
                selectAll = false;
                break;
            }
        }
        return selectAll;
    }

    @Override
    public int getCount() {
        return cartList.size();
    }

    @Override
    public Object getItem(int position) {
        return cartList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CartItemHolder holder;
        if(convertView==null){
            convertView =  LayoutInflater.from(mContext).inflate(R.layout.include_cart_item, null);
            holder = new CartItemHolder(convertView,mContext,mHalder);
            convertView.setTag(holder);

            holderArr.add(holder);
        }else{
            holder = (CartItemHolder)convertView.getTag();
        }

        holder.setData((CartCollectItem)getItem(position));

        return convertView;
    }
}
