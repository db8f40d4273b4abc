/*
 * An immutable holder for one card's rendered UI payload and its metadata. All fields are set once
 * in the constructor and read through getters. It does no checking, so any field may be null or
 * zero as passed in.
 */
package com.oplus.card.manager.domain.model;

import java.util.HashMap;

/**
 * The UI data of one card: its layout data, with the view ids and theme it is drawn with.
 * Kotlin callers read it both as properties and through getX(), so it is a Java class.
 */
public final class UIData {
    /**
     * Stored by reference: getData returns this same array, so changes to it by callers show
     * through.
     */
    private final byte[] data;
    private final int cardId;
    private final int cardType;
    /**
     * The same map the caller passed in, not a copy.
     */
    private final HashMap<String, Integer> idMaps;
    private final String name;
    private final int version;
    private final int themeId;
    private final String value;
    /**
     * The getter is named getForceChangeCardUI, not isForceChangeCardUI, so Kotlin sees the
     * property as forceChangeCardUI.
     */
    private final boolean forceChangeCardUI;
    private final String layoutName;

    public UIData(byte[] data, int cardId, int cardType, HashMap<String, Integer> idMaps, String name,
            int version, int themeId, String value, boolean forceChangeCardUI, String layoutName) {
        this.data = data;
        this.cardId = cardId;
        this.cardType = cardType;
        this.idMaps = idMaps;
        this.name = name;
        this.version = version;
        this.themeId = themeId;
        this.value = value;
        this.forceChangeCardUI = forceChangeCardUI;
        this.layoutName = layoutName;
    }

    public byte[] getData() {
        return data;
    }

    public int getCardId() {
        return cardId;
    }

    public int getCardType() {
        return cardType;
    }

    public HashMap<String, Integer> getIdMaps() {
        return idMaps;
    }

    public String getName() {
        return name;
    }

    public int getVersion() {
        return version;
    }

    public int getThemeId() {
        return themeId;
    }

    public String getValue() {
        return value;
    }

    public boolean getForceChangeCardUI() {
        return forceChangeCardUI;
    }

    public String getLayoutName() {
        return layoutName;
    }
}
