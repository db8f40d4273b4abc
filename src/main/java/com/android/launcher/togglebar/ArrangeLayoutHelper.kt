/*
 * Plays the workspace rearrangement animation on the current page through one of two
 * spring-animation helpers. arrangeAnim first resolves the launcher, its workspace and the current
 * page's cell layout, and returns false if any is missing. It then gathers the current page plus
 * its paired screen, and the hotseat only in the normal state, and starts the animation on a
 * main-thread coroutine. isRecover picks the helper: ArrangeLayoutSpringAnimationHelper works from
 * the workspace alone, while LayoutSpringAnimationHelper receives the collected layouts and the
 * hotseat.
 */
package com.android.launcher.togglebar

import com.android.launcher.Launcher
import com.android.launcher.togglebar.animation.ArrangeLayoutSpringAnimationHelper
import com.android.launcher.togglebar.animation.LayoutSpringAnimationHelper
import com.android.launcher3.CellLayout
import com.android.launcher3.LauncherState
import com.android.launcher3.OplusCellLayout
import com.android.launcher3.OplusHotseat
import com.android.launcher3.OplusWorkspace
import com.android.launcher3.stack.utils.CommonUtils
import com.oplus.basecommon.log.LogUtils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ArrangeLayoutHelper {

    companion object {
        const val TAG = "ArrangeLayoutHelper"
        val instance: ArrangeLayoutHelper = ArrangeLayoutHelper()
    }

    /**
     * A return of true means only that the animation was scheduled, because it runs later in a
     * coroutine.
     */
    fun arrangeAnim(isNeedFadeOutAnim:Boolean, isNeedFadeInAnim:Boolean,isRecover: Boolean,withCoeAnim : Boolean=false):Boolean {
        val launcher = CommonUtils.getLauncher()
        val workspace = launcher?.workspace
        if (workspace==null){
            LogUtils.i(TAG,"setNewCellCountAnimal() workspace is null.")
            return false
        }
        //当前页
        val currentPageCellLayout = workspace.getChildAt(workspace.currentPage) as? OplusCellLayout
        if (currentPageCellLayout==null){
            LogUtils.i(TAG,"setNewCellCountAnimal() workspace is null.")
            return false
        }
        //当前页及配对的页面
        val cellLayouts: MutableList<CellLayout> = ArrayList()
        cellLayouts.add(currentPageCellLayout)
        // The paired screen is added only when the workspace reports one, so the list holds one or
        // two pages.
        val oplusCellLayout = workspace.getScreenPair(currentPageCellLayout)
        if (oplusCellLayout != null) {
            cellLayouts.add(oplusCellLayout)
        }
        // The hotseat is animated only in LauncherState.NORMAL; in any other state null is passed.
        val hotseat = if (launcher.isInState(LauncherState.NORMAL)) launcher.hotseat else null
        CoroutineScope(Dispatchers.Main).launch {
            // The non-recover path does not use cellLayouts or hotseat, and both completion
            // callbacks are empty lambdas.
            if (!isRecover){
                LogUtils.i(TAG,"ArrangeLayoutSpringAnimationHelper isNeedFadeOutAnim:$isNeedFadeOutAnim,isNeedFadeInAnim:$isNeedFadeInAnim,withCoeAnim:$withCoeAnim")
                ArrangeLayoutSpringAnimationHelper.instance.transitionPage(
                    launcher, workspace, {}, {},isNeedFadeOutAnim,isNeedFadeInAnim
                ,withCoeAnim)
            }else{
                LogUtils.i(TAG,"LayoutSpringAnimationHelper isNeedFadeOutAnim:$isNeedFadeOutAnim,isNeedFadeInAnim:$isNeedFadeInAnim,withCoeAnim:$withCoeAnim")
                LayoutSpringAnimationHelper.instance.transitionPage(
                    launcher, workspace, cellLayouts, hotseat, {}, {},
                    isNeedFadeOutAnim, isNeedFadeInAnim,true
                )
            }
        }
        return true
    }
}
