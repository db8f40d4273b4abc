/*
 * Turns a theme's JSON description of three launcher widgets, under the keys "music", "radio" and
 * "bt", into drawables resolved against the theme context held by ThemeManager. parsingViewsConfig
 * parses the string, reads each section's image names with optString, and stores each
 * ThemeHelper.getDrawable result in a public field that callers read directly. Sections are read
 * in the order music, radio, bt, so a failure in one leaves the later ones unset.
 */
package com.android.launcher2.theme;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.pelvivel.xtlibrary.twproject.theme.ThemeHelper;
import com.pelvivel.xtlibrary.twproject.theme.ThemeManager;

import org.json.JSONObject;

public class MultiWidgetViewPlugin {

    private static final String TAG = "MultiWidgetViewPlugin";
    /**
     * Public fields are read directly by the widget code; each stays null if its section was never
     * reached.
     */
    public Drawable musicWidgetBg;
    public Drawable musicWidgetAlbum;
    public Drawable musicWidgetPrev;
    public Drawable musicWidgetPP;
    public Drawable musicWidgetNext;

    public Drawable radioWidgetBg;
    public Drawable radioWidgetPrev;
    public Drawable radioWidgetNext;
    public Drawable radioWidgetBand;

    public Drawable btWidgetBg;
    public Drawable btWidgetAlbum;
    public Drawable btWidgetPrev;
    public Drawable btWidgetPP;
    public Drawable btWidgetNext;

    public MultiWidgetViewPlugin() {
    }

    /**
     * Never returns null, even when parsing fails. Any exception, such as invalid JSON or a null
     * theme context, is logged and ends the work at that point. Fields filled before the failure
     * keep their drawables, and later ones stay null. Example: JSON with a "music" object but no
     * "radio" key fills all five music fields. optJSONObject then returns null, radio.optString
     * throws NullPointerException, and every radio and bt field stays null.
     */
    public static MultiWidgetViewPlugin parsingViewsConfig(String json) {
        MultiWidgetViewPlugin plugin = new MultiWidgetViewPlugin();
        try {
            Context context = ThemeManager.get().getThemeContext();
            context.getResources();
            ThemeManager.get().getThemeContext().getPackageName();

            JSONObject jsonObject = new JSONObject(json);

            //music widget
            JSONObject music = jsonObject.optJSONObject("music");
            // optString yields an empty name, not null, for a missing key, so a section may leave
            // out an image without throwing; what getDrawable does with that name is left to
            // ThemeHelper.
            String musicWidgetBg = music.optString("background");
            plugin.musicWidgetBg = ThemeHelper.getDrawable(context, musicWidgetBg);
            String musicWidgetAlbum = music.optString("default_album");
            plugin.musicWidgetAlbum = ThemeHelper.getDrawable(context, musicWidgetAlbum);
            String musicWidgetPrev = music.optString("btn_prev");
            plugin.musicWidgetPrev = ThemeHelper.getDrawable(context, musicWidgetPrev);
            String musicWidgetPP = music.optString("btn_pp");
            plugin.musicWidgetPP = ThemeHelper.getDrawable(context, musicWidgetPP);
            String musicWidgetNext = music.optString("btn_next");
            plugin.musicWidgetNext = ThemeHelper.getDrawable(context, musicWidgetNext);

            //radio widget
            JSONObject radio = jsonObject.optJSONObject("radio");
            String radioWidgetBg = radio.optString("background");
            plugin.radioWidgetBg = ThemeHelper.getDrawable(context, radioWidgetBg);
            String radioWidgetPrev = radio.optString("btn_prev");
            plugin.radioWidgetPrev = ThemeHelper.getDrawable(context, radioWidgetPrev);
            String radioWidgetBand = radio.optString("btn_band");
            plugin.radioWidgetBand = ThemeHelper.getDrawable(context, radioWidgetBand);
            String radioWidgetNext = radio.optString("btn_next");
            plugin.radioWidgetNext = ThemeHelper.getDrawable(context, radioWidgetNext);

            //bluetooth widget
            JSONObject bt = jsonObject.optJSONObject("bt");
            String btWidgetBg = bt.optString("background");
            plugin.btWidgetBg = ThemeHelper.getDrawable(context, btWidgetBg);
            String btWidgetAlbum = bt.optString("default_album");
            plugin.btWidgetAlbum = ThemeHelper.getDrawable(context, btWidgetAlbum);
            String btWidgetPrev = bt.optString("btn_prev");
            plugin.btWidgetPrev = ThemeHelper.getDrawable(context, btWidgetPrev);
            String btWidgetPP = bt.optString("btn_pp");
            plugin.btWidgetPP = ThemeHelper.getDrawable(context, btWidgetPP);
            String btWidgetNext = bt.optString("btn_next");
            plugin.btWidgetNext = ThemeHelper.getDrawable(context, btWidgetNext);

            return plugin;
        } catch (Exception e) {
            // Only the localized message is logged, not the stack trace; control then falls
            // through to return the partly filled plugin.
            Log.e(TAG, "parsingViewsConfig: " + e.getLocalizedMessage());
        }
        return plugin;
    }
}
