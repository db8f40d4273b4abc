// Stand-in for the system UI shared library's rotation suggestion controller: it holds the
// rotation button and the icon ids it shows for each turn direction and start angle.
package com.android.systemui.shared.rotation;

import android.content.Context;

import java.util.function.Supplier;

public class RotationButtonController {
    protected final Context mContext;
    protected final int mLightIconColor;
    protected final int mDarkIconColor;
    protected int mIconCcwStart0ResId;
    protected int mIconCcwStart90ResId;
    protected int mIconCwStart0ResId;
    protected int mIconCwStart90ResId;
    protected int mIconResId;
    protected boolean mIsImmersive;
    private final Supplier<Integer> mWindowRotationProvider;
    private boolean mVisible;
    /** Until a button is set, the controller's own button, shown by setRotateSuggestionButtonState. */
    private RotationButton mRotationButton = () -> mVisible;

    public RotationButtonController(Context context, int lightIconColor, int darkIconColor,
            int iconCcwStart0ResId, int iconCcwStart90ResId, int iconCwStart0ResId,
            int iconCwStart90ResId, Supplier<Integer> windowRotationProvider) {
        mContext = context;
        mLightIconColor = lightIconColor;
        mDarkIconColor = darkIconColor;
        mIconCcwStart0ResId = iconCcwStart0ResId;
        mIconCcwStart90ResId = iconCcwStart90ResId;
        mIconCwStart0ResId = iconCwStart0ResId;
        mIconCwStart90ResId = iconCwStart90ResId;
        mIconResId = iconCcwStart90ResId;
        mWindowRotationProvider = windowRotationProvider;
    }

    public void setRotationButton(RotationButton rotationButton) {
        mRotationButton = rotationButton;
    }

    public RotationButton getRotationButton() {
        return mRotationButton;
    }

    public void setRotateSuggestionButtonState(boolean visible) {
        mVisible = visible;
    }

    public int getIconResId() {
        return mIconResId;
    }

    /**
     * Registers nothing here; the library's init starts listening for rotation and task changes,
     * and its onDestroy undoes that.
     */
    public void init() {
    }

    public void onDestroy() {
    }

    /** The suggestion may override the user's rotation lock only when it turns back to natural. */
    public boolean shouldOverrideUserLockPrefs(int rotation) {
        return rotation == android.view.Surface.ROTATION_0;
    }
}
