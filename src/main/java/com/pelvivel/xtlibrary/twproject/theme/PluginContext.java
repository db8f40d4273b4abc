/*
 * Wraps the host context so that system services and other calls go to the host, while resources,
 * assets and the package name come from the theme plugin.
 */
package com.pelvivel.xtlibrary.twproject.theme;

import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;

/** The host context seen through a theme apk: its resources, assets and package name. */
public class PluginContext extends ContextWrapper {
    private final ThemePlugin mPlugin;

    /**
     * The plugin must already have its host context, because that context becomes this wrapper's
     * base.
     */
    public PluginContext(ThemePlugin plugin) {
        super(plugin.getHostContext());
        mPlugin = plugin;
    }

    @Override
    public Resources getResources() {
        return mPlugin.getResources();
    }

    @Override
    public AssetManager getAssets() {
        return mPlugin.getAssets();
    }

    @Override
    public String getPackageName() {
        return mPlugin.getPackageName();
    }
}
