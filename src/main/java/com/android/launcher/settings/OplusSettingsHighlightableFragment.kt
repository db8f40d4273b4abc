/*
 * Provides a base preference fragment that highlights one preference, named by a key taken from
 * the fragment arguments or the activity intent. onCreateAdapter passes that key to a
 * HighlightablePreferenceGroupAdapter, but only on first creation. While preferences are bound, a
 * data observer on the list's adapter asks for the highlight again after every data change.
 * handleNewIntentData swaps in a new key, and onDestroyView cancels the adapter's animation.
 */
package com.android.launcher.settings

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import androidx.lifecycle.viewmodel.CreationExtras
import androidx.preference.PreferenceScreen
import androidx.recyclerview.widget.RecyclerView

import com.garberex.appcompat.preference.COUIPreferenceFragment
import com.oplus.quickstep.locksetting.ui.LockSettingActivity

abstract class OplusSettingsHighlightableFragment : COUIPreferenceFragment() {

    /**
     * Tracks whether mDataSetObserver is attached to mCurrentRootAdapter, so repeated register or
     * unregister calls do nothing.
     */
    private var mIsDataSetObserverRegistered = false
    private var mCurrentRootAdapter: RecyclerView.Adapter<*>? = null
    /**
     * True when restored from saved state; onCreateAdapter then passes a null key, so a recreated
     * fragment does not highlight again.
     */
    private var mReCreated = false

    @JvmField
    var mAdapter: HighlightablePreferenceGroupAdapter? = null

    @JvmField
    var mPreferenceHighlighted = false


    /**
     * The bundle wins when it holds a non-empty key; otherwise the intent extras are used. If
     * neither has the key, the result is null.
     */
    private fun getHighlightKey(icicle: Bundle?, activityIntent: Intent?): String? {
        var highlightKey: String? = null
        if (icicle != null) {
            highlightKey = icicle.getString(":settings:fragment_args_key")
        }
        if (TextUtils.isEmpty(highlightKey)) {
            highlightKey = activityIntent?.extras?.getString(":settings:fragment_args_key")
        }
        return highlightKey
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mReCreated = savedInstanceState != null
    }

    override fun onCreateAdapter(preferenceScreen: PreferenceScreen): RecyclerView.Adapter<*> {
        var highlightKey: String? = null
        if (!mReCreated) {
            highlightKey = getHighlightKey(arguments, activity?.intent)
        }
        mAdapter = HighlightablePreferenceGroupAdapter(
            preferenceScreen, highlightKey,getActivity() is LockSettingActivity
        )
        return mAdapter!!
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onBindPreferences() {
        registerObserverIfNeeded()
    }

    override fun onUnbindPreferences() {
        unregisterObserverIfNeeded()
    }

    override fun getDefaultViewModelCreationExtras(): CreationExtras {
        return CreationExtras.Empty
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mAdapter?.cancelAnimationDrawable()
    }

    /**
     * Refreshes the highlight key from the given arguments or intent.
     */
    fun handleNewIntentData(icicle: Bundle?, activityIntent: Intent?) {
        val highlightKey = getHighlightKey(icicle, activityIntent)
        // An empty or missing key keeps the adapter's current highlight key instead of clearing
        // it.
        if (TextUtils.isEmpty(highlightKey)) return
        mAdapter?.refreshHighlightKey(highlightKey)
    }

    fun highlightPreferenceIfNeeded() {
        // The view and listView are needed by requestHighlight, so nothing is done while the
        // fragment is not attached.
        if (!isAdded) {
            return
        }
        mAdapter?.requestHighlight(view, listView)
    }

    /**
     * Every kind of adapter change routes to highlightPreferenceIfNeeded, so the highlight is
     * retried as rows are inserted, moved or removed.
     */
    private val mDataSetObserver: RecyclerView.AdapterDataObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            highlightPreferenceIfNeeded()
        }

        override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
            highlightPreferenceIfNeeded()
        }

        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            highlightPreferenceIfNeeded()
        }

        override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
            highlightPreferenceIfNeeded()
        }

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
            highlightPreferenceIfNeeded()
        }

        override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) {
            highlightPreferenceIfNeeded()
        }
    }

    fun registerObserverIfNeeded() {
        if (!mIsDataSetObserverRegistered) {
            // Detaching from any previous adapter first keeps the observer on at most one adapter;
            // the list must already have an adapter, or the !! throws.
            mCurrentRootAdapter?.unregisterAdapterDataObserver(mDataSetObserver)
            mCurrentRootAdapter = listView.adapter
            mCurrentRootAdapter!!.registerAdapterDataObserver(mDataSetObserver)
            mIsDataSetObserverRegistered = true
        }
    }

    /**
     * Dropping the adapter reference lets the next register start clean.
     */
    fun unregisterObserverIfNeeded() {
        if (mIsDataSetObserverRegistered) {
            if (mCurrentRootAdapter != null) {
                mCurrentRootAdapter!!.unregisterAdapterDataObserver(mDataSetObserver)
                mCurrentRootAdapter = null
            }
            mIsDataSetObserverRegistered = false
        }
    }
}
