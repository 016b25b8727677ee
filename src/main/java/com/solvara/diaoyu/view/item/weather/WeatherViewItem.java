/*
 * Renders one weather entry from an inflated row layout and keeps the WeatherCollectItem it shows.
 * setWeather stores the item and fills the picture, description, temperature range, day and feel
 * text from it. getWeatherCollectItem returns that same item, so a parent can tell which entry a
 * row holds. selectIt and resetColor switch the row's background between the selected and
 * unselected colors, so a parent can mark one row at a time.
 */
package com.solvara.diaoyu.view.item.weather;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.weather.WeatherCollectItem;

public class WeatherViewItem extends LinearLayout {

    private
    WeatherCollectItem weatherCollectItem;

    private View layoutView;
    private ImageView weatherPic;
    private TextView weatherTitle;
    private TextView weatherTemp;
    private TextView weatherDay;
    private TextView weatherFeel;

    public WeatherViewItem(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        // Passing this as the root attaches the layout to this view and returns this, so the
        // background colors set later apply to the whole row.
        layoutView = LayoutInflater.from(getContext()).inflate(R.layout.include_weather_bottom_item, this);
        weatherPic = layoutView.findViewById(R.id.weather_pic);
        weatherTitle = layoutView.findViewById(R.id.weather_title);
        weatherTemp = layoutView.findViewById(R.id.weather_temp);
        weatherDay = layoutView.findViewById(R.id.weather_day);
        weatherFeel = layoutView.findViewById(R.id.weather_feel);
    }

    /**
     * showWeather reads the item's fields at once, so a null item throws here.
     */
    public void setWeather(WeatherCollectItem weatherCollectItem) {
        this.weatherCollectItem = weatherCollectItem;
        showWeather();
    }

    public WeatherCollectItem getWeatherCollectItem() {
        return weatherCollectItem;
    }

    public void resetColor() {
        Log.i("FishView", "reset it");
        layoutView.setBackgroundColor(getResources().getColor(R.color.weather_noselect_color));
    }

    public void selectIt() {
        Log.i("FishView", "select it set color");
        layoutView.setBackgroundColor(getResources().getColor(R.color.weather_select_color));
    }

    private void showWeather() {
        Glide.with(getContext()).load(weatherCollectItem.getPic()).into(weatherPic);
        // For tempMin 12 and tempMax 20 this gives "12/20 ℃", low value first.
        String temp = weatherCollectItem.tempMin + "/" + weatherCollectItem.tempMax + " ℃";

        weatherTitle.setText(weatherCollectItem.desc);
        weatherTemp.setText(temp);
        weatherDay.setText(weatherCollectItem.day);
        weatherFeel.setText(weatherCollectItem.getFeel());
    }


}
