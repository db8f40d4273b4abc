/*
 * A batched input receiver that wraps the framework's pending-batch callback in a systrace
 * section. The section's name reports whether batching is enabled and whether a batch is
 * scheduled, read through reflection from private superclass fields. The constructor looks up
 * those fields once. If the lookup, or any later read, fails, mHasValidState becomes false and
 * tracing stops for the rest of the receiver's life. dispose also logs its caller when info
 * logging is on.
 */
package com.android.systemui.shared.system;

import android.os.Looper;
import android.os.Trace;
import android.view.BatchedInputEventReceiver;
import android.view.Choreographer;
import android.view.InputChannel;

import com.android.common.debug.StatusBarBitmapLogRunnable;
import com.android.common.util.CallerTraceLogger;
import com.oplus.basecommon.log.LogUtils;

import java.lang.reflect.Field;

public class UserBatchedInputEventReceiver extends BatchedInputEventReceiver {
    private static final String TAG = "UserBatchedInputEventReceiver";
    private int mCallDepth;
    public String mChannelName;
    private Field mBIScheduled = null;
    private Field mBatchEnabled = null;
    /**
     * True only while both reflective fields have resolved and no read has failed since. Every
     * reflective get is guarded by it.
     */
    private boolean mHasValidState = false;

    public UserBatchedInputEventReceiver(InputChannel inputChannel, Looper looper, Choreographer choreographer) {
        super(inputChannel, looper, choreographer);
        // Depth value passed to CallerTraceLogger when dispose logs.
        this.mCallDepth = 10;
        initLocalValue();
    }

    private String getBatchedInputEventPendingTips(int source) {
        String tips = null;
        try {
            // When the state is invalid this returns null, which tells onBatchedInputEventPending
            // to skip tracing.
            if (this.mHasValidState) {
                tips = "onBatchedInputEventPending enabled: " + this.mBatchEnabled.get(this) + " inputScheduled: " + this.mBIScheduled.get(this) + " src: " + source;
            }
            return tips;
        } catch (Exception e) {
            StatusBarBitmapLogRunnable.a(e, new StringBuilder("get pending tips has error: "), TAG);
            // Turns off all further reflective reads, so a broken field access is logged once
            // instead of on every input event.
            this.mHasValidState = false;
            return null;
        }
    }

    // Reflectively exposes the hidden batching state of the superclass for tracing.
    private void initLocalValue() {
        try {
            Field batchedInputScheduledField = BatchedInputEventReceiver.class.getDeclaredField("mBatchedInputScheduled");
            this.mBIScheduled = batchedInputScheduledField;
            batchedInputScheduledField.setAccessible(true);
            Field batchingEnabledField = BatchedInputEventReceiver.class.getDeclaredField("mBatchingEnabled");
            this.mBatchEnabled = batchingEnabledField;
            batchingEnabledField.setAccessible(true);
            // Set only after both lookups and both setAccessible calls succeed, so a partial setup
            // never enables reads.
            this.mHasValidState = true;
        } catch (Exception e) {
            StatusBarBitmapLogRunnable.a(e, new StringBuilder("initLocalValue has error: "), TAG);
        }
    }

    @Override // android.view.InputEventReceiver
    public void dispose() {
        super.dispose();
        // The caller log is built only when info logging is on, and only after the superclass has
        // disposed.
        if (LogUtils.isLoggableInfo()) {
            CallerTraceLogger.a(new StringBuilder("unscheduleBatchedInput was called, caller="), this.mCallDepth, TAG);
        }
    }

    @Override // android.view.InputEventReceiver, android.view.BatchedInputEventReceiver
    public void onBatchedInputEventPending(int source) {
        // A null result here means no trace section is opened for this event.
        String batchedInputEventPendingTips = getBatchedInputEventPendingTips(source);
        if (batchedInputEventPendingTips != null) {
            Trace.traceBegin(Trace.TRACE_TAG_VIEW, getBatchedInputEventPendingTips(source));
        }
        super.onBatchedInputEventPending(source);
        // Uses the same first result that decided traceBegin, so each opened section gets exactly
        // one traceEnd.
        if (batchedInputEventPendingTips != null) {
            Trace.traceEnd(Trace.TRACE_TAG_VIEW);
        }
    }
}
