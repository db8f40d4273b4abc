/*
 * Writes the tapped item's index into the shared selectedIndex, redraws every item against it,
 * then calls the listener if one is set.
 */
package com.privilin.loginplugin.views;

import android.view.View;

/**
 * Makes the tapped amount the only one checked and tells the listener.
 */
final class CheckBoxClickListener implements View.OnClickListener {
	private final ZHSingleSelectCheckBoxs checkBoxs;

	CheckBoxClickListener(ZHSingleSelectCheckBoxs checkBoxs, byte unused) {
		this.checkBoxs = checkBoxs;
	}

	@Override
	public void onClick(View view) {
		// Each item's tag must hold its Integer index, or this cast fails.
		checkBoxs.selectedIndex = (Integer) view.getTag();
		checkBoxs.notifyAllItemView(checkBoxs.selectedIndex);
		if (checkBoxs.selectListener != null) {
			checkBoxs.selectListener.onMoneySelected();
		}
	}
}
