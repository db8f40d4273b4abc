/*
 * Event with no fields, so its type alone is the whole signal.
 */
package com.oplus.quickstep.events.ui;

import com.oplus.quickstep.events.EventBus;

public class UpdateLockViewEvent extends EventBus.Event {
}
