/*
 * Shows a list of strings where each tap toggles that row between checked and unchecked, with any
 * number checked at once. Selection lives in a map keyed by row position written as a decimal
 * string, and getSelect turns the true keys back into the list's strings.
 */
package com.solvara.diaoyu.view.adapter.select;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvara.diaoyu.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectMultiAdapter extends BaseAdapter{
    private Context mContext;
    private ArrayList<String> strSelectList;
    /**
     * Absent keys count as unchecked; a key appears only after its row is first tapped. Entries
     * are position-based, so they point at different strings if the list is reordered.
     */
    private HashMap<String, Boolean> states = new HashMap<String, Boolean>();

    public SelectMultiAdapter(Context context, ArrayList<String> arrayList){
        mContext = context;
        strSelectList = arrayList;

    }
    /**
     * Parses each true key back to an index, e.g. key "3" yields strSelectList.get(3). HashMap
     * iteration order is unspecified, so the result need not follow list order.
     */
    public ArrayList<String> getSelect(){
        ArrayList<String> arr = new ArrayList<String>();
        for(String key:states.keySet()){
            if(states.get(key)){
                int currPostion = Integer.parseInt(key);
                String selectStr = strSelectList.get(currPostion);
                arr.add(selectStr);
            }
        }
        return arr;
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
    public View getView(int  position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(null == convertView) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.include_select_mul_item,null);
            holder = new ViewHolder();
            holder.selectItem = (TextView) convertView.findViewById(R.id.select_list_item);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        holder.selectItem = (TextView)convertView.findViewById(R.id.select_list_item);
        holder.selectItem.setText(getItem(position));

        final int finalPosition = position;
        holder.selectItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Missing or false becomes true and true becomes false; e.g. two taps on row 2
                // leave key "2" false.
                if (states.get(String.valueOf(finalPosition)) != null && states.get(String.valueOf(finalPosition))) {
                    states.put(String.valueOf(finalPosition), false);
                } else {
                    states.put(String.valueOf(finalPosition), true);
                }
                // Redraws so getView repaints every visible row from the updated map.
                notifyDataSetChanged();
            }
        });

        // Paints from the map on every bind, so a recycled view takes the check state of its new
        // position.
        if (states.get(String.valueOf(position)) != null && states.get(String.valueOf(position))) {
            holder.selectItem.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.selectItem.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.select_item_check));
        } else {
            holder.selectItem.setTextColor(mContext.getResources().getColor(R.color.text_main_title_color));
            holder.selectItem.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.select_item_uncheck));
        }
        return convertView;

    }
    static class ViewHolder{
        TextView selectItem;
    }
}
