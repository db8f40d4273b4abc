/*
 * Content provider base that handles one extra call method by passing the provider's context,
 * itself and the call's extras to StatusBarBitmapLogRunnable.callbackDispatcher. Every other
 * method name goes to the standard ContentProvider call handling.
 */
package androidx.remotecallback;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.os.Bundle;

import callback.StatusBarBitmapLogRunnable;
import callback.LogBooleanHelper;

public abstract class ContentProviderWithCallbacks<T extends ContentProviderWithCallbacks>
    extends ContentProvider implements LogBooleanHelper<T> {

  @Override
  public final void attachInfo(Context context, ProviderInfo info) {
    super.attachInfo(context, info);
    String gmsAuthority = info.authority;
  }

  @Override
  public final Bundle call(String method, String arg, Bundle extras) {
    // The callback method always returns null, so callers get no result Bundle back. Any other
    // name, including null, falls through to super.call.
    if ("androidx.remotecallback.method.PROVIDER_CALLBACK".equals(method)) {
      StatusBarBitmapLogRunnable.callbackDispatcher.dispatchProviderCallback(getContext(), this, extras);
      return null;
    } else {
      return super.call(method, arg, extras);
    }
  }
}
