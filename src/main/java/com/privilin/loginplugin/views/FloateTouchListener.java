/*
 * Tracks one gesture in four fields and moves the shared windowParams. Every event is consumed, so
 * the view sees no separate clicks.
 */
package com.privilin.loginplugin.views;

import android.view.MotionEvent;
import android.view.View;

/**
 * Drags the float window; a tap without a move opens its panels, a drag ends at the nearer edge.
 */
final class FloateTouchListener implements View.OnTouchListener {
	private final ZHFloateWindow window;
	private int downX, downY, startX, startY;

	FloateTouchListener(ZHFloateWindow window) {
		this.window = window;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Raw screen coordinates stay steady while the window moves under the finger.
		int x = (int) event.getRawX();
		int y = (int) event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = x;
			downY = y;
			startX = ZHFloateWindow.windowParams.x;
			startY = ZHFloateWindow.windowParams.y;
			window.restoreNormal(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// The window's position is its start plus the finger's travel: a down at (100, 200)
			// with the window at (0, 300), then a finger at (130, 260), puts the window at (30,
			// 360).
			ZHFloateWindow.windowParams.x = startX + x - downX;
			ZHFloateWindow.windowParams.y = startY + y - downY;
			ZHFloateWindow.windowManager.updateViewLayout(window.rootLayout, ZHFloateWindow.windowParams);
			break;
		case MotionEvent.ACTION_UP:
			if (ZHFloateWindow.isSmallMove(downX, downY, x, y)) {
				window.expandPanels();
			} else {
				window.snapToEdge();
			}
			break;
		}
		return true;
	}
}
