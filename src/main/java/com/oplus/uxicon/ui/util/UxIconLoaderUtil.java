package com.oplus.uxicon.ui.util;

public class UxIconLoaderUtil {
}
