// Stand-in for the window manager shell's annotation
// com.android.wm.shell.shared.annotations.ShellMainThread (system UI): marks code run on the shell's
// main thread.
package com.android.wm.shell.shared.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface ShellMainThread {
}
