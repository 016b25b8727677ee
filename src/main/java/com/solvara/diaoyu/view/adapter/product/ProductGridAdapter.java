/*
 * Feeds a grid with product rows built from a list of ProductCollectItem and drawn by
 * ProductViewHolder. Each product row is inflated once, its holder kept in the view tag, and
 * reused when the grid recycles the view. Two view types are declared, so the grid keeps recycled
 * views of different types apart.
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

public class ProductGridAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<ProductCollectItem> proArrList;
    public ProductGridAdapter(ArrayList<ProductCollectItem> proList,Context context){
        mContext = context;
        proArrList = proList;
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

        View v;
        if(getItemViewType(position)==0){
            v = convertView;
            if(null == convertView){
                v = LayoutInflater.from(mContext).inflate(R.layout.include_product_header,null);
            }
        }else {
            ProductViewHolder viewHolder;
            if (null == convertView) {
                v = LayoutInflater.from(mContext).inflate(R.layout.include_product_item, null);
                viewHolder = new ProductViewHolder(v,mContext);
                v.setTag(viewHolder);
            } else {
                v = convertView;
                // Views recycled under type 1 were all inflated in the branch above with a holder
                // tag, so the cast holds.
                viewHolder = (ProductViewHolder) v.getTag();
            }
            ProductCollectItem collectItem = (ProductCollectItem) getItem(position);
            viewHolder.setData(collectItem);
        }
        return v;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports type 1, the product row type.
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        // The list widget sizes its recycle pools from this count, and each type returned by
        // getItemViewType has to stay below it.
        return 2;
    }
}
