// Stand-in for the system UI shared library's rotation suggestion button.
package com.android.systemui.shared.rotation;

public interface RotationButton {
    boolean isVisible();
}
