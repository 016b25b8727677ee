/*
 * Backs a list widget with one product row per ProductCollectItem in the given list, inflating
 * each row once, keeping a ProductViewHolder in its tag for reuse, and leaving all field binding
 * to ProductViewHolder.setData.
 */
package com.solvara.diaoyu.view.adapter.product;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.product.ProductCollectItem;
import com.solvara.diaoyu.view.item.mall.ProductViewHolder;

import java.util.ArrayList;

public class ProductListAdapter extends BaseAdapter{
    
    private ArrayList<ProductCollectItem> proArrList;
    private Context mContext;
    
    public ProductListAdapter(ArrayList<ProductCollectItem> arrayList,Context context){
        // The list is kept by reference, so changes to it show after notifyDataSetChanged.
        proArrList= arrayList;
        mContext = context;
        
    }
    @Override
    public int getCount() {
        return proArrList.size();
    }

    @Override
    public Object getItem(int position) {
        return proArrList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ProductViewHolder viewHolder;
        View v  = null;
        if (null == convertView) {
            v = LayoutInflater.from(mContext).inflate(R.layout.include_product_item, null);
            viewHolder = new ProductViewHolder(v,mContext);
            v.setTag(viewHolder);
        } else {
            v = convertView;
            viewHolder = (ProductViewHolder) v.getTag();
        }
        ProductCollectItem collectItem = (ProductCollectItem) getItem(position);
        // A recycled row still shows its previous product until setData overwrites it, so binding
        // runs on every call, new or reused.
        viewHolder.setData(collectItem);
        
        return v;
    }
}
