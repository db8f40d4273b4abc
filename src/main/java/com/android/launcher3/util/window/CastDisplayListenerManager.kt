/*
 * Tracks the IDs of displays that belong to the cast package or carry the car display name, so
 * callers can ask through isScat whether any such display is present. onCreateInit checks two
 * feature flags, clears the list and hands listener registration and the first scan of existing
 * displays to a background executor. Display callbacks then arrive on the UI helper executor's
 * handler and add or remove IDs. onDestroyRelease sets the destroy flag, so a scan still queued
 * returns early, then clears the list and unregisters.
 */
package com.android.launcher3.util.window

import android.content.Context
import android.hardware.display.DisplayManager
import android.hardware.display.DisplayManager.DisplayListener
import android.view.Display

import com.android.common.util.AppFeatureUtils
import com.android.common.util.LauncherAnimConfig
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.OplusExecutors

import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

object CastDisplayListenerManager : DisplayListener {

    const val TAG = "CastDisplayListenerManager"
    const val CAST_PACKAGE = "com.oplus.cast"
    //车载投屏displayName
    const val CAR_DISPLAY_NAME = "Mirage_car_display"

    //是否销毁，在销毁后一些异步操作会直接返回。
    private var isDestroy = false
    private var mDM : DisplayManager? = null
    /**
     * A CopyOnWriteArrayList because it is written from the background task and the callback
     * handler while isScat may read it from another thread.
     */
    private val mScatDisplayIDList: CopyOnWriteArrayList<Int> = CopyOnWriteArrayList()

    /**
     * Registers before scanning so that displays added after the scan are still reported through
     * onDisplayAdded. If the context has been collected, mDM stays null and nothing is registered
     * or scanned.
     */
    private fun initDisplayList(contextRef: WeakReference<Context>, manager: CastDisplayListenerManager) {
        if(isDestroy){
            LogUtils.d(TAG, "onCreateInit return, is destroy");
            return;
        }
        //registerCallback
        mDM = contextRef.get()?.getSystemService(DisplayManager::class.java)
        mDM?.registerDisplayListener(manager, OplusExecutors.getUI_HELPER_EXECUTOR().handler)

        val displays = mDM?.displays
        if (displays != null) {
            for(display in displays){
                // Either condition alone is enough: a display owned by the cast package, or one
                // named as the car display, is tracked.
                if(CAST_PACKAGE == display?.ownerPackageName || CAR_DISPLAY_NAME == display.name){
                    mScatDisplayIDList.add(display.displayId)
                    if (LogUtils.isLoggableInfo()) {
                        LogUtils.i(
                            TAG,
                            "onCreateInit, add displayId: " + display.displayId
                        )
                    }
                }
            }
        }

    }

    /**
     * Returns false before the first scan finishes, after onDestroyRelease, and once every tracked
     * display has been removed.
     */
    fun isScat(): Boolean{
        return !mScatDisplayIDList.isEmpty()
    }


    fun onCreateInit(context: Context){
        // Both feature checks must pass; otherwise the method returns before clearing the list or
        // registering anything.
        if(!(LauncherAnimConfig.isSupportPreStart3() && AppFeatureUtils.isSupportPreStart2())){
            LogUtils.d(TAG, "not Support preStartActivity, not registerDisplayListener")
            return;
        }
        // Reset so that a scan queued after an earlier onDestroyRelease is not skipped.
        isDestroy = false

        // Cleared before the new scan so that IDs from an earlier session are not kept.
        mScatDisplayIDList.clear()

        //registerCallback
        val contextRef = WeakReference(context)
        OplusExecutors.getBACKGROUND_EXECUTOR().execute { initDisplayList(contextRef, this) };
    }

    fun onDestroyRelease(){
        isDestroy = true

        mScatDisplayIDList.clear();
        // Unregistering needs the same object that initDisplayList registered, which is this
        // singleton.
        mDM?.unregisterDisplayListener(this)
        mDM = null
    }

    override fun onDisplayAdded(displayId: Int) {
        // If mDM is null, the package and name both come back null and the method returns without
        // adding anything.
        val packageName = mDM?.getDisplay(displayId)?.ownerPackageName
        if (CAST_PACKAGE != packageName ){
            if(CAR_DISPLAY_NAME != mDM?.getDisplay(displayId)?.name){
                return
            }
        }

        mScatDisplayIDList.add(displayId)
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "onDisplayAdded, displayId: $displayId")
        }
    }

    override fun onDisplayRemoved(displayId: Int) {
        if(mScatDisplayIDList.isEmpty()){
            return
        }
        // Removal events for displays that were never tracked are ignored.
        if(!mScatDisplayIDList.contains(displayId)){
            return
        }
        mScatDisplayIDList.remove(displayId)
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "onDisplayRemoved, displayId: $displayId")
        }
    }

    /**
     * Changes are not re-checked, so a display keeps its tracked state from the moment it was
     * added.
     */
    override fun onDisplayChanged(displayId: Int) {

    }
}
