/*
 * Lists the entries of a StoreCollect, with each row bound by a StoreViewItemHolder. The holder
 * receives the adapter's isAtUser flag when the row is first inflated and is reused through the
 * view tag afterwards.
 */
package com.solvara.diaoyu.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.StoreCollect;
import com.solvara.diaoyu.collect.item.StoreCollectItem;
import com.solvara.diaoyu.view.item.store.StoreViewItemHolder;

public class StoreListAdapter extends BaseAdapter{
	
	private StoreCollect storeCollect;
	
	private Context mContext;
	/**
	 * Set only by the three-argument constructor and fixed for the adapter's life; the
	 * two-argument constructor leaves it false.
	 */
	private boolean isAtUser = false;

	public StoreListAdapter(Context context, StoreCollect store) {
		this.mContext = context;
		this.storeCollect = store;
	}

	public StoreListAdapter(Context context, StoreCollect store , boolean isAtuser) {
		this.mContext = context;
		this.storeCollect = store;
		this.isAtUser = isAtuser;
	}
	
	public StoreCollect getStoreCollect() {
		return storeCollect;
	}
	
	@Override
	public int getCount() {
		return storeCollect.getList().size();
	}

	@Override
	public StoreCollectItem getItem(int position) {
		// Casts the list element at this position; an index outside the list throws.
		return (StoreCollectItem) storeCollect.getList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StoreViewItemHolder holder = null;
		
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.include_diao_item, null);
			// The flag is handed over once per inflated row, so a recycled row keeps the holder,
			// and the flag, it was built with.
			holder = new StoreViewItemHolder(convertView,mContext,isAtUser);
			convertView.setTag(holder);
		}else {
			holder = (StoreViewItemHolder) convertView.getTag();
		}
		
		holder.show(getItem(position));
		
		return convertView;
	}

}
