/*
 * Holds a city name, weather text, an integer resource id and a temperature string for display.
 */
package com.android.launcher2.bean;

public class WeatherInfo {
    private String cityName;
    private String weather;
    /**
     * Starts at 0 until set; unlike the string fields, it has no fallback in its getter.
     */
    private int resId;
    private String temperature;

    public String getCityName() {
        // Each string getter returns an empty string in place of null; toString bypasses the
        // getters and shows null for unset fields.
        return cityName == null ? "" : cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getWeather() {
        return weather == null ? "" : weather;
    }

    public void setWeather(String weather) {
        this.weather = weather;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public String getTemperature() {
        return temperature == null ? "" : temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    @Override
    public String toString() {
        return "WeatherInfo{" +
                "cityName='" + cityName + '\'' +
                ", weather='" + weather + '\'' +
                ", resId=" + resId +
                ", temperature='" + temperature + '\'' +
                '}';
    }
}
