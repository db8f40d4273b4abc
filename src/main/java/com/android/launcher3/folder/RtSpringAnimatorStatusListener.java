/*
 * Callback interface for tracking RtSpringAnimatorWrapper instances as they are added, removed by
 * tag, cancelled in groups and all ended.
 */
package com.android.launcher3.folder;

import java.util.List;

public interface RtSpringAnimatorStatusListener {
    void onRtSpringAnimatorAdded(RtSpringAnimatorWrapper rtSpringAnimatorWrapper);

    void onRtSpringAnimatorRemoved(String tag);

    void onRtSpringAnimatorCancelled(List<RtSpringAnimatorWrapper> list, boolean cancelAll);

    void onAllRtSpringAnimatorEnded();
}
