/*
 * Serializable holder around one HashMap; getMap hands out the live map and setMap swaps the
 * reference itself, so every holder of the map shares its entries.
 */
package com.android.launcher.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Package name to pager position of the games being downloaded, kept across recreation.
 */
public class DowningMap implements Serializable {
    private Map<String, Integer> map = new HashMap<>();

    public Map<String, Integer> getMap() {
        return map;
    }

    public void setMap(Map<String, Integer> map) {
        this.map = map;
    }
}
