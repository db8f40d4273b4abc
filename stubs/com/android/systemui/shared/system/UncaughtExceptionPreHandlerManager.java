// Stand-in for the system UI shared library's UncaughtExceptionPreHandlerManager: keeps the
// handlers that see an uncaught exception before the default handler.
package com.android.systemui.shared.system;

/**
 * This stub has no members, unlike the library class, which keeps and calls the pre-handlers.
 */
public class UncaughtExceptionPreHandlerManager {
}
