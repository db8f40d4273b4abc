/*
 * Supplies the bubble text view extension by returning this same object from the creator hook, so
 * callers get the behaviour inherited from BubbleTextViewExtIpml.
 */
package com.android.launcher3;

import androidx.annotation.Nullable;

import com.android.launcher3.oplusinterface.launcher3.IBubbleTextViewExt;
import com.oplus.ext.core.IExtCreator;

public class BubbleTextViewExtImplCommon extends BubbleTextViewExtIpml
    implements IExtCreator<IBubbleTextViewExt> {
  @Nullable
  @Override
  public IBubbleTextViewExt createExtWith(@Nullable Object o) {
    return this;
  }
}
