package com.android.launcher3.views;

/** The adapter of the widget picker's list. */
public class OplusWidgetsListAdapter {
}
