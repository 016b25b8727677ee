/*
 * Shows a grid of product detail entries by their model text and tracks one selected entry. The
 * selected entry is drawn highlighted and reported to the Handler from setHandler as a message
 * with what 100 and the entry as obj, both while binding and on each tap. setSelectDetail picks
 * the entry by detailId before binding; with none picked, position 0 counts as selected. Every
 * bound title view is recorded so a tap can first reset all of them to the unselected look.
 */
package com.solvara.diaoyu.view.adapter.product;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.product.ProductDetailCollectItem;

import java.util.ArrayList;

public class DetailGridAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<ProductDetailCollectItem> detailArr;
    private ArrayList<TextView> txtArrList;
    private Handler mHandler;
    private int selectPostion = 0;
    /**
     * Null until setSelectDetail or a tap sets it; while null, position 0 is the highlighted row.
     */
    private ProductDetailCollectItem selectProductDetail;
    public DetailGridAdapter(ArrayList<ProductDetailCollectItem> detailList,Context context){
        detailArr = detailList;
        mContext = context;
        txtArrList = new ArrayList<TextView>();
    }
    /**
     * Needs to be called before the grid binds a selected row, since getView sends to this handler
     * whenever it highlights one.
     */
    public void setHandler(Handler handler){
        mHandler = handler;
    }
    public void setSelectDetail(ProductDetailCollectItem selDetail){
        selectProductDetail = selDetail;
    }
    @Override
    public int getCount() {
        return detailArr.size();
    }

    @Override
    public Object getItem(int position) {
        return detailArr.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v;
        final DetailViewHolder viewHolder;
        if (convertView == null) {
            v = LayoutInflater.from(mContext).inflate(R.layout.include_textview_item, null);
            viewHolder = new DetailViewHolder();
            viewHolder.txtTitel = (TextView) v.findViewById(R.id.title);
            v.setTag(viewHolder);
        } else {
            v = convertView;
            viewHolder = (DetailViewHolder) v.getTag();
        }
        ProductDetailCollectItem collectItem = (ProductDetailCollectItem) getItem(position);
        viewHolder.txtTitel.setText(collectItem.model);
        // Recorded so resetColor can reach every title view shown so far.
        txtArrList.add(viewHolder.txtTitel);
        // Start from the unselected look, because a recycled view may still show the highlight of
        // its previous row.
        viewHolder.txtTitel.setBackgroundResource(R.drawable.text_unselect_status);
        viewHolder.txtTitel.setTextColor(mContext.getResources().getColor(R.color.text_gray_color));

        if (null != selectProductDetail) {
            // The message is sent each time a matching row is bound, so the handler can receive
            // the same entry more than once.
            if (collectItem.detailId == selectProductDetail.detailId) {
                viewHolder.txtTitel.setBackgroundResource(R.drawable.text_select_status);
                viewHolder.txtTitel.setTextColor(mContext.getResources().getColor(R.color.color_duobao));
                Message msg = new Message();
                msg.what = 100;
                msg.obj = getItem(position);
                mHandler.sendMessage(msg);
            }
        } else {
            // With no selection stored, the first position is the default and is highlighted and
            // announced the same way.
            if (position == 0) {
                viewHolder.txtTitel.setBackgroundResource(R.drawable.text_select_status);
                viewHolder.txtTitel.setTextColor(mContext.getResources().getColor(R.color.color_duobao));
                Message msg = new Message();
                msg.what = 100;
                msg.obj = getItem(position);
                mHandler.sendMessage(msg);
            }
        }

        // The listener captures this bind's position; rebinding a recycled view replaces it, so a
        // tap refers to the row currently shown.
        v.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Clear every recorded title first, then highlight only the tapped one; later binds keep it.
                resetColor();
                // Once this is set, the position 0 default no longer applies on later binds.
                selectProductDetail = (ProductDetailCollectItem) getItem(position);
                TextView textView = (TextView)v.findViewById(R.id.title);
                textView.setBackgroundResource(R.drawable.text_select_status);
                textView.setTextColor(mContext.getResources().getColor(R.color.color_duobao));

                Message msg = new Message();
                msg.what = 100;
                msg.obj = getItem(position);
                mHandler.sendMessage(msg);
            }
        });
        return v;
    }
    /**
     * Restores the unselected background and gray text on each recorded title, skipping null
     * entries.
     */
    private void resetColor(){
        for(int i=0;i<txtArrList.size();i++){
            if(null != txtArrList.get(i)) {
                txtArrList.get(i).setBackgroundResource(R.drawable.text_unselect_status);
                txtArrList.get(i).setTextColor(mContext.getResources().getColor(R.color.text_gray_color));
            }
        }
    }
    public final class DetailViewHolder {
        public TextView txtTitel;
    }
}
