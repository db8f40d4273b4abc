/*
 * Defines an EventBus event with no data, whose type alone signals a UI refresh.
 */
package com.android.launcher.breeno

import com.oplus.quickstep.events.EventBus

class UIRefreshEvent : EventBus.Event()
