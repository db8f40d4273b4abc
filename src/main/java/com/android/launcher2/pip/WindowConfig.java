/*
 * Parses a JSON window configuration into an app type, an identifier, a list of per-view entries
 * and a class-verify flag. inflate reads the top-level object and hands each element of the
 * windowViews array to WindowViewConfig.inflate; isLegal afterwards checks that the required parts
 * were actually filled.
 */
package com.android.launcher2.pip;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WindowConfig {
    //通过meta-data添加配置的key
    public static final String KEY_DESKTOP_WINDOW_FLOATING_APP_CONFIG = "window_config";

    public static final String KEY_APP_TYPE = "appType";

    public static final String KEY_IDENTIFIER = "identifier";

    public static final String KEY_WINDOW_VIEWS = "windowViews";

    public static final String KEY_WINDOW_VIEW_CLASSNAME = "className";

    public static final String KEY_WINDOW_NAME = "windowName";

    public static final String KEY_WINDOW_ICON = "windowIcon";

    public static final String KEY_ERASABLE = "erasable";

    public static final String KEY_CLASS_VERIFY = "classVerify";

    private String appType;
    private String identifier;
    private List<WindowViewConfig> windowViewConfigs;
    /**
     * Defaults to true, both here and when inflate finds no classVerify key.
     */
    private boolean classVerify = true;

    public String getAppType() {
        return appType;
    }

    public String getIdentifier() {
        return identifier;
    }

    public List<WindowViewConfig> getWindowViewConfigs() {
        return windowViewConfigs;
    }


    /**
     * False when appType or identifier is null or empty, or when the view list is missing or
     * empty; a windowViews parse failure inside inflate leaves the list null, so such a config
     * fails here.
     */
    public boolean isLegal() {
        if (TextUtils.isEmpty(appType) || TextUtils.isEmpty(identifier) || windowViewConfigs == null || windowViewConfigs.isEmpty())
            return false;
        return true;
    }

    public boolean isClassVerify() {
        return classVerify;
    }

    public static WindowConfig inflate(String config) throws JSONException {
        WindowConfig wc = new WindowConfig();
        JSONObject confJO = new JSONObject(config);
        // appType, identifier and windowViews are required: getString throws JSONException when
        // any is absent, and that exception escapes inflate.
        wc.appType = confJO.getString(KEY_APP_TYPE);
        wc.identifier = confJO.getString(KEY_IDENTIFIER);
        // The value is taken as text and reparsed as an array, so either a JSON array or a string
        // holding array text is accepted.
        String windowViews = confJO.getString(KEY_WINDOW_VIEWS);
        try {
            JSONArray implConfigs = new JSONArray(windowViews);
            final int size = implConfigs.length();
            List<WindowViewConfig> wvcs = new ArrayList<>(size);
            // One bad element throws into the catch below, discarding the whole list rather than
            // keeping the entries parsed so far.
            for (int i = 0; i < size; i++) {
                wvcs.add(WindowViewConfig.inflate(implConfigs.getJSONObject(i)));
            }
            // Wrapped unmodifiable so callers of getWindowViewConfigs cannot alter the parsed
            // list.
            wc.windowViewConfigs = Collections.unmodifiableList(wvcs);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        wc.classVerify = confJO.optBoolean(KEY_CLASS_VERIFY, true);
        return wc;
    }


    /**
     * One view entry of the configuration; the private constructor means instances come only from
     * inflate.
     */
    public static class WindowViewConfig {
        private String className;
        private String windowName;
        private String windowIcon;
        private boolean erasable;


        public String getClassName() {
            return className;
        }

        public String getWindowName() {
            return windowName;
        }

        public String getWindowIcon() {
            return windowIcon;
        }

        public boolean isErasable() {
            return erasable;
        }

        private WindowViewConfig() {
        }

        public static WindowViewConfig inflate(JSONObject config) throws JSONException {
            WindowViewConfig wvc = new WindowViewConfig();
            // className is required and throws when missing; windowName and windowIcon fall back
            // to an empty string and erasable to false.
            wvc.className = config.getString(KEY_WINDOW_VIEW_CLASSNAME);
            wvc.windowName = config.optString(KEY_WINDOW_NAME);
            wvc.windowIcon = config.optString(KEY_WINDOW_ICON);
            wvc.erasable = config.optBoolean(KEY_ERASABLE,false);
            return wvc;
        }
    }
}
