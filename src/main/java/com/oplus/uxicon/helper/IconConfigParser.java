package com.oplus.uxicon.helper;

public class IconConfigParser {
}
