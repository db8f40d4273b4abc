package com.android.launcher.guide.side;

/**
 * Receives touch progress and results for a gesture step.
 */
public interface SideSlipGesturesTouchLister {

    /**
     * 重置状态
     *
     * @param showedGesturesState 已显示手势
     * @param currentGesturesState 当前手势
     */
    void resetState(int showedGesturesState, int currentGesturesState);

    /**
     * 手势操作成功
     */
    void onSuccess();

    /**
     * 触摸滑动
     */
    void onTouchMoved(float dx, float dy);

}
