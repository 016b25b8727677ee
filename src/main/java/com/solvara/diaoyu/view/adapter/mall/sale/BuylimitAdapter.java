/*
 * Backs an Android list widget with one row per entry of the collect item's products() list. Rows
 * are inflated once, paired with a BuylimitViewHolder kept in the view tag, and then recycled.
 * Each bind passes the holder both the row's product and the whole collect item.
 */
package com.solvara.diaoyu.view.adapter.mall.sale;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.product.ProductCollectItem;
import com.solvara.diaoyu.collect.sale.BuylimitCollectItem;
import com.solvara.diaoyu.view.item.mall.sale.BuylimitViewHolder;

public class BuylimitAdapter extends BaseAdapter {

    private Context mContext;
    private BuylimitCollectItem buylimitCollectItem;
    public BuylimitAdapter(Context context,BuylimitCollectItem collectItem){
        mContext = context;
        buylimitCollectItem = collectItem;
    }

    @Override
    public int getCount() {
        // Reads products() on each call, so the count follows whatever list the collect item
        // returns at that moment.
        return buylimitCollectItem.products().size();
    }

    @Override
    public Object getItem(int position) {
        return buylimitCollectItem.products().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        BuylimitViewHolder viewHolder;
        if(null == convertView){
            v = LayoutInflater.from(mContext).inflate(R.layout.include_product_item_buylimit, null);
            viewHolder = new BuylimitViewHolder(v,mContext);
            v.setTag(viewHolder);
        }else{
            v= convertView;
            // Views recycled by the list widget come from this adapter, so the tag holds the
            // holder set when the row was inflated.
            viewHolder = (BuylimitViewHolder)v.getTag();
        }
        ProductCollectItem collectItem = (ProductCollectItem) getItem(position);
        viewHolder.setData(collectItem,buylimitCollectItem);
        return v;
    }
}
