/*
 * Extension hook called when the state manager moves an activity to its rest state.
 */
package com.android.launcher3.statemanager

interface IStateManagerExt {
    fun onMoveToRestState(activity: StatefulActivity<*>, resetState: BaseState<*>)
}
