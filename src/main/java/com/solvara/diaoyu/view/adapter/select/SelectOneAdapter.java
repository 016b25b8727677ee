/*
 * Shows a list of strings as single-choice rows, each with a name and a radio button. The choice
 * is kept in a map from row position, as a decimal string, to a flag. getView writes false for
 * each bound row with no true entry, and a tap clears all known keys before marking its own row,
 * so at most one key holds true. getSelect returns that row's string.
 */
package com.solvara.diaoyu.view.adapter.select;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.solvara.diaoyu.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectOneAdapter extends BaseAdapter{
    private Context mContext;
    private ArrayList<String> strSelectList;
    private HashMap<String, Boolean> states = new HashMap<String, Boolean>();

    public SelectOneAdapter(Context context, ArrayList<String> strSelect){
        mContext = context;
        strSelectList = strSelect;
    }
    /**
     * Returns an empty string when no key is true; otherwise stops at the first true key, e.g. key
     * "1" yields strSelectList.get(1).
     */
    public String getSelect(){
        String selectStr = "";
        for(String key:states.keySet()){
            if(states.get(key)){
                int currPostion = Integer.parseInt(key);
                selectStr = strSelectList.get(currPostion);
                break;
            }
        }
        return selectStr;
    }
    @Override
    public int getCount() {
        return strSelectList.size();
    }

    @Override
    public String getItem(int position) {
        return strSelectList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView( int  position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(null == convertView) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.include_select_item,null);
            holder = new ViewHolder();
            holder.background = (LinearLayout) convertView.findViewById(R.id.select_list_item);
            holder.tvName = (TextView)convertView.findViewById(R.id.select_list_item_name);
            holder.rdBtn = (RadioButton)convertView.findViewById(R.id.select_list_item_radio);
            convertView.setTag(holder);

        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        final int finalPosition = position;
        final RadioButton radio = (RadioButton)convertView.findViewById(R.id.select_list_item_radio);
        holder.rdBtn = radio;
        holder.tvName.setText(getItem(position));
        if(strSelectList.size() > 0 && strSelectList.size() != 1 ) {
            if ( position == 0) {
            }else if( position == strSelectList.size() -1 ){
            }
        }
        // A tap anywhere on the row background selects that row outright.
        holder.background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only keys already in the map are cleared, which is why getView records false for
                // each row it binds.
                for(String key:states.keySet()){
                    states.put(key,false);
                }
                states.put(String.valueOf(finalPosition), true);
                notifyDataSetChanged();
            }
        });
        holder.rdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for(String key:states.keySet()){
                    states.put(key,false);
                }
                // Stores the radio's checked state as it stands after the tap rather than forcing
                // true.
                states.put(String.valueOf(finalPosition), radio.isChecked());
                notifyDataSetChanged();
            }
        });
        boolean res = false;
        // Writes false for rows not yet in the map so later taps find and clear them; a true entry
        // is left as is.
        if(null == states.get(String.valueOf(position)) || states.get(String.valueOf(position)) == false){
            res = false;
            states.put(String.valueOf(finalPosition), false);
        }else{
            res = true;
        }
        // Set on every bind so a recycled view does not keep the previous row's check.
        holder.rdBtn.setChecked(res);
        return convertView;

    }
    static class ViewHolder{
        LinearLayout background;
        TextView tvName;
        RadioButton rdBtn;
    }
}
