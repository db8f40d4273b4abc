// Stand-in for the system UI shared library's recents Task: one task shown in recents.
package com.android.systemui.shared.recents.model;

public class Task {
}
