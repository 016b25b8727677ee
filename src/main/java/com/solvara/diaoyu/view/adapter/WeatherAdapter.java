/*
 * Shows daily weather entries, each row a third of the screen wide, and marks one position as
 * selected by its background color. getView records each row view it returns in a table keyed by
 * position. selectIt and resetColor recolor rows through that table without rebinding them.
 * getView colors each row by comparing its position with selectPostion, so the selection also
 * holds when rows are redrawn.
 */
package com.solvara.diaoyu.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.weather.WeatherCollectItem;
import com.solvara.diaoyu.util.Util;

import java.util.ArrayList;
import java.util.Hashtable;

public class WeatherAdapter extends BaseAdapter{

	private Context context;
	private ArrayList<WeatherCollectItem> weatherArrList;

	public WeatherAdapter(Context context, ArrayList<WeatherCollectItem> weatherArrList) {
		this.context = context;
		this.weatherArrList = weatherArrList;
		// The table maps a boxed Integer position to the last row view returned for it; positions
		// never drawn have no entry.
		dic = new Hashtable();
	}
	@Override
	public int getCount() {
		return weatherArrList.size();
	}

	@Override
	public WeatherCollectItem getItem(int position) {
		return weatherArrList.get(position);
	}

	private boolean isFirst=true;
	/**
	 * Index of the highlighted row, starting at the first; both getView and selectIt read it.
	 */
	private int selectPostion=0;
	private Hashtable dic;
	//选中了
	public void selectIt(int position) {
		// The field is updated before recoloring, so later getView calls paint the same row as
		// selected.
		selectPostion = position;
		// All recorded rows are first turned to the unselected color, leaving only the chosen one
		// highlighted.
		resetColor();
		if (dic.get(position)!=null) {
			View viewItem = (View) dic.get(position);
			viewItem.setBackgroundColor(context.getResources().getColor(R.color.weather_select_color));
		}
	}

	public void resetColor(){
		// Walks every index up to getCount and skips those with no recorded view.
		for (int i = 0; i < getCount(); i++) {
			if (dic.get(i)!=null) {
				View viewItem = (View) dic.get(i);
				viewItem.setBackgroundColor(context.getResources().getColor(R.color.weather_noselect_color));
			}
		}
	}
	
	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		if (convertView==null) {
			holder = new ViewHolder();
			
			convertView = LayoutInflater.from(context).inflate(R.layout.include_weather_bottom_item, null);
			holder.weatherPic = (ImageView) convertView.findViewById(R.id.weather_pic);
			
			holder.weatherTitle = (TextView) convertView.findViewById(R.id.weather_title);
			holder.weatherTemp = (TextView) convertView.findViewById(R.id.weather_temp);
			holder.weatherDay = (TextView) convertView.findViewById(R.id.weather_day);
			holder.weatherFeel = (TextView) convertView.findViewById(R.id.weather_feel);
			
			holder.llContent = (LinearLayout) convertView.findViewById(R.id.weather_item);
			LinearLayout.LayoutParams par = (LinearLayout.LayoutParams) holder.llContent.getLayoutParams();
			// Each row gets a third of the screen width, e.g. a screen width of 1080 pixels gives
			// 360.
			par.width = Util.getScreenWidth(context)/3;
			holder.llContent.setLayoutParams(par);
			convertView.setTag(holder);
		}else {
			holder=(ViewHolder) convertView.getTag();
		}
		
		WeatherCollectItem weatherCollectItem = this.getItem(position);

		Glide.with(context)
				.load(weatherCollectItem.getPic())
				.into(holder.weatherPic);

		
		holder.weatherTitle.setText(weatherCollectItem.desc);
		// Joins the minimum and maximum, e.g. 12 and 20 become 12/20 ℃.
		holder.weatherTemp.setText(weatherCollectItem.tempMin+"/"+ weatherCollectItem.tempMax+" ℃");
		holder.weatherDay.setText(weatherCollectItem.day);
		holder.weatherFeel.setText(weatherCollectItem.getFeel());//综合
		
		// The score picks the badge background: 80 or more gives the green drawable, 60 to 79 the
		// blue one, and anything lower, e.g. 59, the third.
		if (weatherCollectItem.score >= 80) {
			holder.weatherFeel.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_bg_green));
		}else if (weatherCollectItem.score >= 60 && weatherCollectItem.score < 80) {
			holder.weatherFeel.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_blue_corner));
		}else {
			holder.weatherFeel.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_yellor_corner));
		}
		
		// The background is set on every bind so a recycled row does not keep the selection color
		// of its earlier position.
		if (selectPostion == position) {
			convertView.setBackgroundColor(context.getResources().getColor(R.color.weather_select_color));
		}else {
			convertView.setBackgroundColor(context.getResources().getColor(R.color.weather_noselect_color));
		}
		
		// Records this view under its position for selectIt and resetColor.
		dic.put(position, convertView);
		
		return convertView;
	}
	
	
	public final class ViewHolder{
		public ImageView weatherPic; //天气图
		public TextView weatherTitle; //天气图名称
		public TextView weatherTemp; //温差
		public TextView weatherDay; //日期
		public TextView weatherFeel; //感觉
		public LinearLayout llContent; //背景
	}
}
