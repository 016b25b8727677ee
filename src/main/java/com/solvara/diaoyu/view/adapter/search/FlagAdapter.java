/*
 * Lists search flag strings and highlights the one equal to the current SearchCollectItem's flag.
 * A tap does not move the highlight here; it sends the Handler a message with what 501 holding a
 * new SearchCollectItem that copies cateId and carries the tapped flag. The highlight moves only
 * after refreshSelectFlag supplies a new item and the list is redrawn.
 */
package com.solvara.diaoyu.view.adapter.search;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.video.SearchCollectItem;

import java.util.ArrayList;

public class FlagAdapter extends BaseAdapter{

    private Context mContext;
    private Handler mHandler;
    private ArrayList<String> arrayList;
    private SearchCollectItem searchCollectItem;
    public FlagAdapter(Context context,ArrayList<String> strList, SearchCollectItem collectItem,Handler handler){
        mContext = context;
        arrayList = strList;
        searchCollectItem = collectItem;
        mHandler = handler;
    }

    /**
     * Only swaps the reference; notifyDataSetChanged has to follow for the new flag to appear.
     */
    public void refreshSelectFlag(SearchCollectItem collectItem){
        searchCollectItem = collectItem;
    }
    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public String getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View v ;
        ViewHolder viewHolder;
        if(null == convertView){
            v = LayoutInflater.from(mContext).inflate(R.layout.include_flag,null);
            viewHolder = new ViewHolder();
            viewHolder.tvtFalg = (TextView)v.findViewById(R.id.flag_text);
            v.setTag(viewHolder);
        }else{
            v = convertView;
            viewHolder = (ViewHolder)v.getTag();
        }

        viewHolder.tvtFalg.setText(getItem(position));
        // The comparison runs on the list string, so a null flag in the collect item leaves every
        // row unhighlighted. Both branches set background and text color so a recycled view loses
        // an old highlight.
        if(getItem(position).equals(searchCollectItem.flag)){
            viewHolder.tvtFalg.setBackgroundResource(R.drawable.bg_blue_corner);
            viewHolder.tvtFalg.setTextColor(mContext.getResources().getColor(R.color.white));
        }else{
            viewHolder.tvtFalg.setBackgroundResource(R.drawable.select_it_state);
            viewHolder.tvtFalg.setTextColor(mContext.getResources().getColor(R.color.text_desc_color));
        }
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh item is built so the current searchCollectItem stays unchanged until
                // refreshSelectFlag replaces it.
                SearchCollectItem ci = new SearchCollectItem();
                ci.cateId = searchCollectItem.cateId;
                ci.flag = getItem(position);
                Message msg = new Message();
                msg.what = 501;
                msg.obj = ci;
                mHandler.sendMessage(msg);
            }
        });
        return v;
    }

    private final static class ViewHolder{
        public TextView tvtFalg;
    }
}
