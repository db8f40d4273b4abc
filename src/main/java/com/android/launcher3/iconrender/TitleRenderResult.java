package com.android.launcher3.iconrender;

public class TitleRenderResult {
    /**
     * original result from label render task
     */
    public CharSequence mResult; // fake title from render

    /**
     * whether this result intercepts applying the label
     */
    public boolean interceptApplyLabel;

    /**
     * By default interceptApplyLabel is false, so the caller still applies the label unless a
     * renderer sets it.
     */
    public TitleRenderResult() {}

    public TitleRenderResult(CharSequence result) {
        mResult = result;
    }

    @Override
    public String toString() {
        return "TitleRenderResult{" + "mResult=" + mResult + ", interceptApplyLabel=" + interceptApplyLabel + '}';
    }
}
