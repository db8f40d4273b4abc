package com.oplus.compatui;

public class FastClickUtil {
}
