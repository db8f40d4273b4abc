// Stand-in for the phone maker's configuration file store com.oplus.settings.OplusSettings. It keeps
// the files written to it in memory, per user, and tells the listeners of a path when it changes.
package com.oplus.settings;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OplusSettings {
    private static final Map<String, String> sFiles = new HashMap<>();
    private static final Map<String, List<OplusSettingsChangeListener>> sListeners = new HashMap<>();

    private static String key(String path, int userId) {
        return userId + ":" + path;
    }

    /** The file's content; a file never written is an IOException. */
    public static synchronized InputStream readConfig(Context context, String path, int userId)
            throws IOException {
        String content = sFiles.get(key(path, userId));
        if (content == null) {
            throw new IOException("no config " + path);
        }
        return new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8));
    }

    public static void writeConfigString(Context context, String path, int userId, String content) {
        List<OplusSettingsChangeListener> listeners;
        synchronized (OplusSettings.class) {
            sFiles.put(key(path, userId), content);
            listeners = new ArrayList<>(sListeners.getOrDefault(key(path, userId), new ArrayList<>()));
        }
        for (OplusSettingsChangeListener listener : listeners) {
            if (listener.mHandler != null) {
                listener.mHandler.post(() -> listener.onSettingsChange(false, path, userId));
            } else {
                listener.onSettingsChange(false, path, userId);
            }
        }
    }

    public static synchronized void registerChangeListener(Context context, String path, int userId,
            OplusSettingsChangeListener listener) {
        sListeners.computeIfAbsent(key(path, userId), k -> new ArrayList<>()).add(listener);
    }
}
