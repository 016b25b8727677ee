/*
 * Lists the cities of the string array own1_city_list. A tap writes the chosen city's name and
 * coordinates into the shared position, sends both broadcasts and closes the screen.
 */
package com.solvara.diaoyu.activity.local;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.solvara.diaoyu.BaseActivity;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.view.cityselect.bean.City;

import java.util.ArrayList;

/**
 * 选择城市. The choice updates Global.data.position, then goes out as "select.city" (with the
 * City as extra "city") and "change.city", which the home, main and local screens listen to.
 */
public class SelectCityActivity extends BaseActivity {

    private ArrayList<City> cityList = new ArrayList<City>();

    @Override
    protected void initializationView(Bundle savedInstanceState) {
        super.initializationView(savedInstanceState);
        setContentView(R.layout.activity_select_city);
        setTitle("选择城市");

        // Each entry is "name,lat,lont".
        ArrayList<String> names = new ArrayList<String>();
        for (String item : getResources().getStringArray(R.array.own1_city_list)) {
            // Each entry needs three comma-separated parts; "Wuhan,30.59,114.30" gives name Wuhan,
            // lat 30.59 and lont 114.30. An entry with fewer parts makes parts[2] throw.
            String[] parts = item.split(",");
            cityList.add(new City(parts[0], parts[1], parts[2]));
            // cityList and names are filled in the same order, so a list position indexes both.
            names.add(parts[0]);
        }

        ListView listView = (ListView) findViewById(R.id.city_list);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectCity(cityList.get(position));
            }
        });
    }

    private void selectCity(City city) {
        // Only name and coordinates change; district and address in the shared position keep their
        // earlier values.
        Global.data.position.city = city.getName();
        Global.data.position.lat = city.lat;
        Global.data.position.lont = city.lont;

        // The position is written first, so receivers of either broadcast already read the new
        // city.
        Intent intent = new Intent("com.diaoyu365.com.select.city");
        intent.putExtra("city", city);
        sendBroadcast(intent);
        sendBroadcast(new Intent("com.diaoyu365.com.change.city"));
        finish();
    }
}
