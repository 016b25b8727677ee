package com.solvara.diaoyu.collect.weather;

import com.solvara.diaoyu.config.Project;

import java.io.Serializable;

/**
 * One day's weather and its fishing score (0-100).
 */
public class WeatherCollectItem implements Serializable {
    public String code = "";
    public String desc = "";
    public String temperature = "";
    public String day = "";
    public int score;
    public String hum = "";
    public String pres = "";
    public String windDir = "";
    public String windSc = "";
    public String astroStart = "";
    public String astroEnd = "";
    public String tempMin = "";
    public String tempMax = "";

    /**
     * The overall fishing label, in the score's bands: 80 and above, 60 to 79, below 60.
     */
    public String getFeel() {
        if (score >= 80) {
            return "适宜";
        } else if (score >= 60) {
            return "较适宜";
        }
        return "不适宜";
    }

    /**
     * The icon of the weather code, served by the backend.
     */
    public String getPic() {
        return iconBase() + code + ".png";
    }

    /**
     * The grey icon of the weather code, for the light header of the home page.
     */
    public String getGrayPic() {
        return iconBase() + code + "_gray.png";
    }

    private static String iconBase() {
        String host = Project.SERVER_IP.equals("") ? "https://www.anglerhub.example" : Project.SERVER_IP;
        return host + "/weather/icon/";
    }
}
