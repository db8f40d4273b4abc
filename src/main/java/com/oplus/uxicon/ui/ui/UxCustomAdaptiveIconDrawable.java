package com.oplus.uxicon.ui.ui;

public class UxCustomAdaptiveIconDrawable {
}
