/*
 * Reacts to the device locale changing by comparing the language tag held in the session's device
 * info with the current one, and only on a mismatch refreshes usage data and then updates the
 * device info, the configuration and the bundles.
 */
package io.branch.search.internal.interfaces;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.branch.search.Util;
import io.branch.search.internal.rawsqlite.BundleUpdateService;

import java.util.Locale;

/** Refreshes locale-dependent state and triggers a bundle update when the device locale changes. */
public class LocaleChangeReceiver extends BroadcastReceiver {

    public final LocalInterface owner;

    public LocaleChangeReceiver(LocalInterface owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Locale locale = Util.getLocale(context);
        // Compares tag strings, so "en-US" stored against "fr-FR" now starts a refresh, while a
        // repeat broadcast with an unchanged locale does nothing.
        if (!owner.branch.getDeviceInfo().getLanguageTag().equals(locale.toLanguageTag())) {
            // Locale is different
            owner.usageManager.refresh(new Runnable() {
                @Override
                public void run() {
                    // Runs as the callback given to the usage refresh, so the device info and
                    // configuration are reloaded, and a bundle update is requested, through that
                    // refresh.
                    owner.branch.getDeviceInfo().update(owner.branch.getContext());
                    owner.branch.getConfiguration().update(owner.branch.getContext());
                    BundleUpdateService.triggerUpdate(owner.branch);
                }
            });
        }
    }
}
