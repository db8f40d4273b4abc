/*
 * Adapts a content-provider binder to weather data, telling two kinds of provider URI apart by
 * their text: the followed-city list and weather info. load() runs the parent's parsing first,
 * then reshapes the query for the URI's kind. For city lists it sets the filter and sort order and
 * adds the location column. For weather info it swaps in a filter formatter that rewrites the day
 * index and adds day and night columns. cancelQuery re-points a weather-info URI at the service
 * provider before delegating, and updateVariablesRow moves every variable onto the located city's
 * row.
 */
package com.oplus.fancyicon.data.binder;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.transition.TextConcat;

import com.oplus.fancyicon.ScreenElementLoadException;
import com.oplus.fancyicon.ScreenElementRoot;
import com.oplus.fancyicon.data.Variables;
import com.oplus.fancyicon.data.expression.Expression;
import com.oplus.fancyicon.util.LogUtil;
import com.oplus.fancyicon.util.TextFormatter;
import com.oplus.fancyicon.util.WeatherServiceVersionUtils;

import java.util.Iterator;

import org.w3c.dom.Element;

public class WeatherContentProviderBinder extends ContentProviderBinder {
    public static final String CITY_URI_SUFFIX = ".weather.provider.data/attent_city";
    public static final String CITY_URI_SUFFIX_NEW = ".weather.service.provider.data/attent_city";
    private static final String CURRENT_WEATHER = "current_weather";
    private static final String DAY_WEATHER = "day_weather";
    private static final String DAY_WEATHER_ID = "day_weather_id";
    private static final String LOCATION = "location";
    private static final String NIGHT_WEATHER = "night_weather";
    private static final String NIGHT_WEATHER_ID = "night_weather_id";
    private static final String SORT_COLUME_ABOVE_MINUS_ONE = "sort>-1";
    public static final String TAG_NAME = "WeatherContentProviderBinder";
    private static final String WEATHER_ID = "weather_id";
    public static final String WEATHER_INFO = "weather_info";
    public static final String WEATHER_SERVICE_ATTENT_CITY_URI = "content://com.valberen.weather.service.provider.data/attent_city";
    public static final String WEATHER_SERVICE_URI = "content://com.valberen.weather.service.provider.data/weather_info";
    public static final String WEATHER_SERVICE_URI_NEW = "content://com.valberen.weather.service.provider.data/oplus_weather_info";
    public static final String WEATHER_URI_SUFFIX = ".weather.provider.data/";
    public static final String WEATHER_URI_SUFFIX_NEW = ".weather.service.provider.data/";

    public static class WeatherTextFormatter extends TextFormatter {
        public WeatherTextFormatter(String text, String format, String paras, Expression textExpression, Expression formatExpression, ScreenElementRoot screenElementRoot) {
            super(text, format, paras, textExpression, formatExpression, screenElementRoot);
        }

        // Always query today's entry instead of the next day's.
        @Override
        public String getText(Variables variables) {
            String textValue = super.getText(variables);
            // The replace targets every occurrence, so a where text of "city=5 and
            // weather_index=1" comes back as "city=5 and weather_index=0"; text without the
            // substring is returned unchanged.
            return textValue.indexOf("weather_index=1") >= 0 ? textValue.replace("weather_index=1", "weather_index=0") : textValue;
        }
    }

    public WeatherContentProviderBinder(Element element, ScreenElementRoot screenElementRoot, QueryCompleteListener queryCompleteListener, String tagName) throws ScreenElementLoadException {
        super(element, screenElementRoot, queryCompleteListener, tagName);
    }

    public WeatherContentProviderBinder(ScreenElementRoot screenElementRoot, QueryCompleteListener queryCompleteListener) {
        super(screenElementRoot, queryCompleteListener);
    }

    public static boolean isQueryAttentCity(String uri) {
        return uri.endsWith(CITY_URI_SUFFIX) || uri.endsWith(CITY_URI_SUFFIX_NEW);
    }

    public static boolean isQueryWeatherInfo(String uri) {
        // Needs a provider path segment plus the "weather_info" ending; WEATHER_SERVICE_URI_NEW
        // ends in "oplus_weather_info", so it also passes this test and stays eligible for
        // rewriting.
        return (uri.contains(WEATHER_URI_SUFFIX) || uri.contains(WEATHER_URI_SUFFIX_NEW)) && uri.endsWith("weather_info");
    }

    /**
     * Only weather-info URIs are rewritten: the newer service URI wins when the common service
     * exists, the older service URI is the fallback, and if neither service is present mUri is
     * left as loaded.
     */
    private void resetUri(boolean commonWeatherServiceExists) {
        StringBuilder sb = new StringBuilder();
        sb.append("resetUri isCommonWeatherServiceExist = ");
        sb.append(commonWeatherServiceExists);
        LogUtil.d(TAG_NAME, sb.toString());
        if (isQueryWeatherInfo(this.mUri)) {
            if (commonWeatherServiceExists) {
                this.mUri = WEATHER_SERVICE_URI_NEW;
            } else if (VariableBinderManager.weatherServiceExists(this.mRoot)) {
                this.mUri = WEATHER_SERVICE_URI;
            }
        }
    }

    @Override
    public void cancelQuery() {
        ScreenElementRoot screenElementRoot = this.mRoot;
        if (screenElementRoot == null) {
            LogUtil.e(TAG_NAME, "cancelQuery mRoot is null!!!");
            return;
        }
        Context context = screenElementRoot.getContext();
        if (context == null) {
            LogUtil.e(TAG_NAME, "cancelQuery context is null!!!");
            return;
        }
        boolean isCommonWeatherServiceExist = WeatherServiceVersionUtils.isCommonWeatherServiceExist(context);
        // The URI is rewritten before the parent's cancelQuery runs, so the parent works with the
        // service URI rather than the one read from the element.
        resetUri(isCommonWeatherServiceExist);
        LogUtil.w(TAG_NAME, "cancelQuery isCommonWeatherServiceExist is false");
        super.cancelQuery();
    }

    @Override
    public void load(Element element, String tagName) throws ScreenElementLoadException {
        // The URI checks below read mUri as it stands after the parent's load, so the parent must
        // run first.
        super.load(element, tagName);
        String attribute = element.getAttribute("columns");
        LogUtil.d(TAG_NAME, "load: " + tagName + ", " + isQueryAttentCity(this.mUri) + ", " + VariableBinderManager.weatherServiceExists(this.mRoot));
        if (isQueryAttentCity(this.mUri)) {
            // The city query ignores any where text from the element; the filter stays empty
            // unless the weather service exists, in which case rows are limited to sort values
            // above -1.
            this.mWhereFormatter = new TextFormatter("");
            if (VariableBinderManager.weatherServiceExists(this.mRoot)) {
                this.mWhereFormatter.setText(SORT_COLUME_ABOVE_MINUS_ONE);
            }
            this.mOrder = "sort ASC";
            // The location column is appended because updateVariablesRow reads it with
            // getColumnIndexOrThrow, which would throw if it were absent from the projection.
            attribute = TextConcat.concat(attribute, ",location");
        }
        if (isQueryWeatherInfo(this.mUri)) {
            String where = element.getAttribute("where");
            String whereFormat = element.getAttribute("whereFormat");
            String whereParas = element.getAttribute("whereParas");
            String whereExp = element.getAttribute("whereExp");
            // Rebuilt from the same where attributes so that any weather_index=1 in the evaluated
            // filter is turned into weather_index=0 at query time.
            this.mWhereFormatter = new WeatherTextFormatter(where, whereFormat, whereParas, Expression.build(whereExp, this.mRoot), Expression.build(element.getAttribute("whereFormatExp"), this.mRoot), this.mRoot);
            // This is a substring test, so "weather_id,temp" becomes
            // "weather_id,temp,day_weather_id,night_weather_id"; the added names do not contain
            // "current_weather", so the next test sees only the element's own columns.
            if (attribute.contains("weather_id")) {
                attribute = TextConcat.concat(attribute + ",day_weather_id", ",night_weather_id");
            }
            if (attribute.contains("current_weather")) {
                attribute = TextConcat.concat(attribute + ",day_weather", ",night_weather");
            }
        }
        // A columns attribute that is empty and received no additions leaves mColumns null;
        // otherwise "a,b" becomes {"a", "b"}.
        this.mColumns = TextUtils.isEmpty(attribute) ? null : attribute.split(",");
    }

    @Override
    public void queryData(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        StringBuilder sb = new StringBuilder();
        sb.append("queryData uri = ");
        sb.append(uri);
        LogUtil.d(TAG_NAME, sb.toString());
        // The parent query runs only when both the root and its context exist; otherwise the call
        // just logs and returns.
        if (this.mRoot == null) {
            LogUtil.e(TAG_NAME, "queryData mRoot is null!!!");
        } else if (this.mRoot.getContext() == null) {
            LogUtil.e(TAG_NAME, "queryData context is null!!!");
        } else {
            super.queryData(uri, projection, selection, selectionArgs, sortOrder);
        }
    }

    // Points every variable at the row of the located city, or the first row if none is marked.
    @Override
    public void updateVariablesRow(Cursor cursor) {
        if (isQueryAttentCity(this.mUri)) {
            // Rows are scanned from the first one until a location value of "1" is found; with
            // locations "0","1","0" the index becomes 1, and with no match it stays 0.
            cursor.moveToFirst();
            int i = 0;
            while (true) {
                if (cursor.isAfterLast()) {
                    break;
                } else if (cursor.getString(cursor.getColumnIndexOrThrow(LOCATION)).equals("1")) {
                    i = cursor.getPosition();
                    break;
                } else {
                    cursor.moveToNext();
                }
            }
            // All variables share the chosen row, and for URIs other than the city list no row is
            // changed.
            Iterator it = this.mVariables.iterator();
            while (it.hasNext()) {
                ((ContentProviderVariable) it.next()).mRow = i;
            }
        }
    }
}
