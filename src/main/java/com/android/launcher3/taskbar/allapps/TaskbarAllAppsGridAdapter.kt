/*
 * Grid adapter for the taskbar all-apps list, built on the shared Oplus all-apps grid adapter with
 * the taskbar all-apps context as its context type.
 */
package com.android.launcher3.taskbar.allapps

import android.view.LayoutInflater
import com.android.launcher3.allapps.AlphabeticalAppsList
import com.android.launcher3.allapps.BaseAdapterProvider
import com.android.launcher3.allapps.BaseAllAppsAdapter
import com.android.launcher3.allapps.OplusAllAppsGridAdapter

class TaskbarAllAppsGridAdapter(context: TaskbarAllAppsContext,
                                inflater: LayoutInflater,
                                apps: AlphabeticalAppsList<*>,
                                adapterProviders: Array<BaseAdapterProvider?>
) : OplusAllAppsGridAdapter<TaskbarAllAppsContext?>(context, inflater, apps, adapterProviders) {
    /**
     * Divider binding goes entirely to the parent adapter.
     */
    override fun onBindViewHolderByViewTypeAllAppsDivider(holder: BaseAllAppsAdapter.ViewHolder?) {
        super.onBindViewHolderByViewTypeAllAppsDivider(holder)
    }
}
