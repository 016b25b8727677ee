/*
 * Shows a place or lets the user pick one, chosen by the int extra "action". Only 302 opens the
 * select form; a missing extra reads as 301, and any other value shows the point from the lat and
 * lng float extras. In select mode the form starts from Global.data.position, and the header
 * button sends the fields back as the activity result.
 */
package com.solvara.diaoyu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solvara.diaoyu.BaseActivity;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.item.Position;
import com.solvara.diaoyu.config.Global;

/**
 * 地图界面. action 301: show the point of the float extras lat/lng with its title.
 * action 302: let the user set a place and return the String extras province, city, district,
 * address, lat and lng. The map itself is a renderer; a plain view stands in for it, and the place
 * is taken from the current position and the text fields.
 */
public class BaiduMapActivity extends BaseActivity {

    private EditText etProvince, etCity, etDistrict, etAddress, etLat, etLng;

    @Override
    protected void initializationView(Bundle savedInstanceState) {
        super.initializationView(savedInstanceState);
        setContentView(R.layout.activity_baidu_map);

        Intent intent = getIntent();
        TextView txtPoint = (TextView) findViewById(R.id.map_point);
        if (intent.getIntExtra("action", 301) == 302) {
            setTitle("选择位置");
            initSelectView();
            txtPoint.setText("当前位置: " + Global.data.position.city + " " + Global.data.position.address);
        } else {
            String title = intent.getStringExtra("title");
            setTitle(title == null ? "位置" : title);
            // Missing lat or lng extras read as 0.0. The line joins the title extra and both
            // coordinates; for example, lat 30.5 and lng 114.3 give "30.5, 114.3" under the title.
            txtPoint.setText(title + "\n" + intent.getFloatExtra("lat", 0) + ", " + intent.getFloatExtra("lng", 0));
        }
    }

    private void initSelectView() {
        findViewById(R.id.map_select_form).setVisibility(View.VISIBLE);
        etProvince = (EditText) findViewById(R.id.map_province);
        etCity = (EditText) findViewById(R.id.map_city);
        etDistrict = (EditText) findViewById(R.id.map_district);
        etAddress = (EditText) findViewById(R.id.map_address);
        etLat = (EditText) findViewById(R.id.map_lat);
        etLng = (EditText) findViewById(R.id.map_lng);

        // City, district, address and coordinates start from the shared current position, so
        // confirming without edits returns where the device is; the province field starts empty.
        Position position = Global.data.position;
        etCity.setText(position.city);
        etDistrict.setText(position.district);
        etAddress.setText(position.address);
        etLat.setText(position.lat);
        etLng.setText(position.lont);

        // The header's right-hand button, header_publish, becomes the confirm action of the form.
        setRightTitle("确定");
        findViewById(R.id.header_publish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPosition();
            }
        });
    }

    private void selectPosition() {
        String lat = etLat.getText().toString().trim();
        String lng = etLng.getText().toString().trim();
        // Only the coordinates are required. After trimming, a field of blanks counts as empty and
        // stops the result with a toast.
        if (lat.equals("") || lng.equals("")) {
            Toast.makeText(getApplicationContext(), "位置为空", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent data = new Intent();
        data.putExtra("province", etProvince.getText().toString());
        data.putExtra("city", etCity.getText().toString());
        data.putExtra("district", etDistrict.getText().toString());
        data.putExtra("address", etAddress.getText().toString());
        // Coordinates go back as trimmed strings, not as floats, while the other fields go back
        // untrimmed.
        data.putExtra("lat", lat);
        data.putExtra("lng", lng);
        // The caller receives RESULT_OK and these extras only if it started this screen for a
        // result.
        setResult(RESULT_OK, data);
        finish();
    }
}
