/*
 * Callback surface a paged view group exposes to a transition effect, covering child alpha,
 * current scroll, cyclic-screen checks and drawing single children.
 */
package com.talletia.ui.lib;

import android.graphics.Canvas;

public interface EffectViewGroup {
	public void setChildAlpha(int index, float alpha);

	public int getCurrScrollX();

	public boolean isCurrentScreenCycle(int screenIndex, boolean scrollLeft);

	public boolean canCycleScreen();

	public boolean drawChild(Canvas canvas, int index, long drawingTime);

	public boolean isBorderScreenDrawing(boolean isFirstScreen);
}
