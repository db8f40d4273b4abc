/*
 * Reads a task's letterbox insets by reflected field name and turns any failure into null.
 */
package com.oplus.compatui;

import android.app.ActivityManager;
import android.graphics.Rect;

import java.lang.reflect.Field;

/**
 * Reads the compat UI's vendor task fields by reflection; a missing field or a failed read gives
 * null.
 */
public class ReflectionHelper {
    public static Rect RunningTaskInfo_topActivityLetterboxInsets(ActivityManager.RunningTaskInfo info) {
        try {
            // getField finds only public fields; a null info or a value that is not a Rect is
            // caught as well.
            Field field = info.getClass().getField("topActivityLetterboxInsets");
            return (Rect) field.get(info);
        } catch (Throwable e) {
            return null;
        }
    }
}
