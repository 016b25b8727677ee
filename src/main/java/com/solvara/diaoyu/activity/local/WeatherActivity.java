/*
 * Shows the weather for the city in Global.data.position.city: a strip of forecast entries, the
 * details of the selected entry, a background picture fetched by weather code, and a sinking-ball
 * gauge that fills up to the entry's score. The data comes from the shared
 * Global.data.weacherCollect cache, or from the day endpoint when that cache is null, and the
 * first entry is shown straight away. Choosing an entry fills the detail fields, sets the target
 * fill and restarts the gauge animation. The animation runs on a worker thread that moves the
 * gauge and posts the rising score through mHandler. onDestroy stops it.
 */
package com.solvara.diaoyu.activity.local;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.solvara.diaoyu.BaseActivity;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.weather.WeatherCollectItem;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;
import com.solvara.diaoyu.parse.Parse;
import com.solvara.diaoyu.util.DensityUtil;
import com.solvara.diaoyu.view.adapter.WeatherAdapter;
import com.solvara.diaoyu.view.sinking.MySinkingView;
import com.solvara.diaoyu.view.util.HorizontalListView;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherActivity extends BaseActivity {

    private ImageView weatherBg;
    private TextView txtCityTitle;

    private TextView txtWeatherTemp;
    private TextView txtWeatherDesc;
    private TextView txtHum;
    private TextView txtPres;
    private TextView txtWind;
    private TextView txtSun;
    private TextView txtWeatherScore;
    private TextView txtWeatherFeel;

    private HorizontalListView weatherListContainer;
    private MySinkingView mSinkingView;

    private WeatherAdapter weatherAdapter;
    /**
     * Target fill of the gauge, from 0 to 1. showSelectDetail sets it to score / 100 before each
     * animation run.
     */
    private float totalPercent = 0.0f;
    /**
     * Current fill, written by the animation thread. It climbs from 0 in steps of 0.01.
     */
    private float percent = 0.0f;
    /**
     * Gate for the animation loop. showSinkingBall sets it true, and the loop sets it false once
     * the target fill is reached.
     */
    private boolean isShowSinking = true;
    /**
     * Cleared in onDestroy so that a running animation loop stops at its next condition check.
     */
    private boolean isRunning = true;
    /**
     * The animation thread of the latest run. A new run interrupts and joins the previous one
     * before it starts.
     */
    private Thread mThread;
    private Handler mHandler;

    @Override
    protected void initializationView(Bundle savedInstanceState) {
        super.initializationView(savedInstanceState);

        setContentView(R.layout.activity_weather);

        // On re-creation, the city saved by onSaveInstanceState is written back to the global
        // position. It defaults to an empty string, which loadWeatherData treats as no location.
        if (savedInstanceState != null) {
            //取出保存的数据
            Global.data.position.city = savedInstanceState.getString("city", "");
        }

        initView();

        mSinkingView.setTextSize(DensityUtil.px2sp(getApplicationContext(), 150.0f));

        setBackClick();

        // This runs before mHandler is assigned below. An animation started here can therefore
        // reach the loop's mHandler null check before the handler exists.
        loadWeatherData();

        // Takes what 0 messages from the animation thread and writes the carried percent text into
        // the score label, so the label changes on the thread that owns it.
        mHandler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        String data = (String) msg.obj;

                        txtWeatherScore.setText(data);

                        break;
                }
            }
        };
    }

    @Override
    protected void onDestroy() {
        // The cleanup runs only when the BaseActivity isInit flag is set. It stops the animation
        // loop, drops queued score messages and clears the gauge view.
        if (isInit) {
            isRunning = false;
            mHandler.removeCallbacksAndMessages(null);
            mSinkingView.clear();
        }

        super.onDestroy();
    }

    /**
     * Only a non-empty city is saved. Otherwise restore falls back to the empty default.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //保存数据
        if (!Global.data.position.city.equals("")) {
            outState.putString("city", Global.data.position.city);
        }
    }

    private void initView() {
        mSinkingView = (MySinkingView) findViewById(R.id.sinking);
        weatherListContainer = (HorizontalListView) findViewById(R.id.weather_list_container);
        txtCityTitle = (TextView) findViewById(R.id.city_title);
        weatherBg = (ImageView) findViewById(R.id.weather_bg);
        txtWeatherTemp = (TextView) findViewById(R.id.weather_temp);
        txtWeatherDesc = (TextView) findViewById(R.id.weather_desc);
        txtHum = (TextView) findViewById(R.id.weather_hum);
        txtPres = (TextView) findViewById(R.id.weather_pres);
        txtWind = (TextView) findViewById(R.id.weather_wind);
        txtSun = (TextView) findViewById(R.id.weather_sun);
        txtWeatherScore = (TextView) findViewById(R.id.weather_score);
        txtWeatherFeel = (TextView) findViewById(R.id.weather_feel);
    }

    private void showSinkingBall() {
        Log.i("FishViewClick", "show sinking ball");

        // Stops an earlier run before starting a new one. The interrupt makes that run's sleep
        // throw so it returns, and join waits for it to end.
        if (mThread != null) {
            mThread.interrupt();
            try {
                mThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        isShowSinking = true;

        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                percent = 0;
                // Example: a score of 75 gives totalPercent 0.75, so the loop takes about 75 steps
                // of 40 ms, roughly three seconds, and shows 0, 1, 2 and so on in the score label.
                while (isRunning && percent <= totalPercent) {
                    // A cleared isShowSinking makes the thread return without the final
                    // setPercent. showSinkingBall sets it back to true.
                    if (!isShowSinking) {
                        return;
                    }

                    mSinkingView.setPercent(percent);

                    Message message = new Message();
                    message.what = 0;
                    message.obj = "" + (int) (percent * 100);
                    // mHandler is assigned after loadWeatherData in initializationView, so an
                    // early run may find it null and skip that score update.
                    if (mHandler != null) {
                        mHandler.sendMessage(message);
                    }

                    percent += 0.01f;

                    // An interrupt from a newer showSinkingBall call ends this run here. The final
                    // setPercent is skipped, so the newer run alone drives the gauge.
                    try {
                        Thread.sleep(40);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }

                    // Reaching the score freezes the wave offset. It also clears isShowSinking, so
                    // the run ends at its next check.
                    if (percent >= totalPercent) {
                        //如果到达指定的分数，停止动画偏移
                        isShowSinking = false;
                        mSinkingView.setStatus(MySinkingView.Status.NONE);
                    }
                }
                // Reached only when the loop condition fails, either because isRunning was cleared
                // or because percent has passed totalPercent. It pins the gauge to the exact
                // target, since repeated 0.01 float steps can overshoot it.
                mSinkingView.setPercent(totalPercent);
            }
        });
        mThread.start();
    }

    private void loadWeatherData() {
        // There are three outcomes when a city is known. A cached list with entries is shown
        // without a request. A cached empty list only shows a toast and is not fetched again. A
        // null cache triggers the day request.
        if (!Global.data.position.city.equals("")) {
            txtCityTitle.setText(Global.data.position.city);
            if (Global.data.weacherCollect != null) {
                if (Global.data.weacherCollect.getList().size() > 0) {
                    hideLoading();
                    showWeatherList();
                    showSelectDetail((WeatherCollectItem) Global.data.weacherCollect.getList().get(0));
                    showSinkingBall();
                } else {
                    Toast.makeText(getApplicationContext(), "未取得天气数据", Toast.LENGTH_SHORT).show();
                }
            } else {
                // The parsed result is stored in the global cache, so later openings of this
                // screen take the cached branch above.
                ServerHttp.getInstance().sendGet("https://api.angler.example/api/weather/getday.html?city=" + Global.data.position.city, new ServerCallback() {
                    @Override
                    public void success(JSONObject result) {
                        super.success(result);
                        //隐藏loading
                        hideLoading();
                        //获得天气数据
                        Global.data.weacherCollect = Parse.parseWeather(result);

                        // Same display path as the cached branch: build the strip, show the first
                        // entry, start the gauge.
                        if (Global.data.weacherCollect.getList().size() > 0) {
                            showWeatherList();
                            showSelectDetail((WeatherCollectItem) Global.data.weacherCollect.getList().get(0));
                            showSinkingBall();
                        } else {
                            Toast.makeText(getApplicationContext(), "未取得天气数据", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        } else {
            Toast.makeText(getApplicationContext(), "未取得位置信息", Toast.LENGTH_SHORT).show();
        }
    }

    private void showWeatherList() {
        weatherAdapter = new WeatherAdapter(getApplicationContext(), Global.data.weacherCollect.getList());
        weatherListContainer.setAdapter(weatherAdapter);

        // A tap shows that entry's details, which also restarts the gauge for its score, and marks
        // the entry selected in the adapter.
        weatherListContainer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showSelectDetail(weatherAdapter.getItem(position));
                weatherAdapter.selectIt(position);
                isShowSinking = true;
            }
        });
    }

    private void showSelectDetail(WeatherCollectItem weatherCollectItem) {

        //显示天气背景
        showWeatherBg(weatherCollectItem);

        // The score is shown as a number and also drives totalPercent and the gauge colour below.
        txtWeatherScore.setText("" + weatherCollectItem.score);
        txtWeatherFeel.setText(weatherCollectItem.getFeel());

        // An empty temperature clears its line and an empty humidity hides its row, so entries
        // without those values leave no bare label.
        if (weatherCollectItem.temperature.equals("")) {
            txtWeatherTemp.setText("");
        } else {
            txtWeatherTemp.setText("实时温度：" + weatherCollectItem.temperature + " ℃");
        }

        txtWeatherDesc.setText("天        气：" + weatherCollectItem.desc);

        if (weatherCollectItem.hum.equals("")) {
            txtHum.setVisibility(View.GONE);
        } else {
            txtHum.setText("湿        度：" + weatherCollectItem.hum + "%");
            txtHum.setVisibility(View.VISIBLE);
        }
        txtPres.setText("气        压：" + weatherCollectItem.pres + "hPa");
        txtWind.setText("风向风力：" + weatherCollectItem.windDir + " " + weatherCollectItem.windSc + "级");
        txtSun.setText("日出日落：" + weatherCollectItem.astroStart + "/" + weatherCollectItem.astroEnd);

        // The 1.0f factor makes the division float, so a score of 65 gives 0.65 rather than 0.
        totalPercent = 1.0f * weatherCollectItem.score / 100;

        // Score bands pick the wave image and colour: 80 and above is green, 60 to 79 is blue,
        // below 60 is orange. For example, 65 takes the wave3 branch.
        if (weatherCollectItem.score >= 80) {
            mSinkingView.init(weatherCollectItem.getFeel(), R.drawable.wave2, Color.rgb(33, 211, 39));
        } else if (weatherCollectItem.score >= 60 && weatherCollectItem.score < 80) {
            mSinkingView.init(weatherCollectItem.getFeel(), R.drawable.wave3, Color.rgb(59, 141, 227));
        } else {
            mSinkingView.init(weatherCollectItem.getFeel(), R.drawable.wave4, Color.rgb(247, 159, 6));
        }

        showSinkingBall();
    }

    private void showWeatherBg(WeatherCollectItem weatherCollectItem) {
        // Fetches the picture URL for the entry's weather code. The image loads only on a 200
        // code, with bg_cloud shown while it loads. A malformed reply is only logged and leaves
        // the current background.
        ServerHttp.getInstance().sendGet("https://api.angler.example/api/weather/getPic.html?code=" + weatherCollectItem.code, new ServerCallback() {
            @Override
            public void success(JSONObject result) {
                super.success(result);
                try {
                    if (result.getInt("code") == 200) {
                        String weatherImageUrl = result.getString("pic");
                        Glide.with(getApplicationContext()).load(weatherImageUrl).asBitmap().placeholder(R.drawable.bg_cloud).into(weatherBg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
