/*
 * Holds the updaters of one root in insertion order and forwards each life-cycle call (init, tick,
 * pause, resume, render-thread stop) to all of them in that order. Updaters come either from add
 * or from a tag list parsed by addFromTag, which builds them against the root given here. init
 * reaches only the updaters already added, so adds must come first.
 */
package com.oplus.fancyicon.data.updater;

import android.text.TextUtils;

import com.oplus.fancyicon.ScreenElementRoot;

import java.util.ArrayList;

/**
 * The variable updaters of one fancy icon, driven through the root's life cycle and ticks.
 */
public class VariableUpdaterManager {
    private final ScreenElementRoot mRoot;
    private final ArrayList<NotifierVariableUpdater> mUpdaters = new ArrayList<>();

    public VariableUpdaterManager(ScreenElementRoot root) {
        mRoot = root;
    }

    public void add(NotifierVariableUpdater updater) {
        mUpdaters.add(updater);
    }

    /** Adds the updaters named in a comma separated list ("DateTime,Battery"); others are ignored. */
    public void addFromTag(String tags) {
        // Names are trimmed and compared exactly, so " DateTime , Battery" adds both, "datetime"
        // adds none, and a repeated name adds a second updater of that kind.
        for (String tag : tags.split(",")) {
            String name = tag.trim();
            if (TextUtils.equals(name, DateTimeVariableUpdater.USE_TAG)) {
                add(new DateTimeVariableUpdater(mRoot));
            } else if (TextUtils.equals(name, BatteryVariableUpdater.USE_TAG)) {
                add(new BatteryVariableUpdater(mRoot));
            }
        }
    }

    public void init() {
        for (NotifierVariableUpdater updater : mUpdaters) {
            updater.init();
        }
    }

    public void tick(long currentTime) {
        for (NotifierVariableUpdater updater : mUpdaters) {
            updater.tick(currentTime);
        }
    }

    public void pause() {
        for (NotifierVariableUpdater updater : mUpdaters) {
            updater.pause();
        }
    }

    public void resume() {
        for (NotifierVariableUpdater updater : mUpdaters) {
            updater.resume();
        }
    }

    public void onRenderThreadStoped() {
        for (NotifierVariableUpdater updater : mUpdaters) {
            updater.onRenderThreadStoped();
        }
    }
}
