/*
 * Carries no value, so the listener must read the picked amount from elsewhere.
 */
package com.privilin.loginplugin.views;

/**
 * Told when an amount of a ZHSingleSelectCheckBoxs is picked.
 */
public interface OnMoneySelectListener {
    void onMoneySelected();
}
