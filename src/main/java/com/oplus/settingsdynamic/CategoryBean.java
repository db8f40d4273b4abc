/*
 * Carries one category row as fields. Key, order and title are fixed at construction, summary is
 * set by the package constructor, and type is set through a chaining setter. Everything is read
 * through getters.
 */
package com.oplus.settingsdynamic;

/**
 * A settings category row: the columns that SettingsDynamicProvider writes for every item.
 */
public class CategoryBean {
    /**
     * The names of the eight columns, in order; PreferenceBean's column list begins with the same
     * names in the same order.
     */
    public static final String[] sCOLUMNCATRGORY = {
        "key", "order", "visible", "enable", "type", "title", "summary", "assignment"
    };

    private final String mKey;
    private final int mOrder;
    private final String mTitle;
    private String mSummary;
    private String mType;
    /**
     * Visible and enable start true, and nothing in this class changes them.
     */
    private boolean mVisible = true;
    private boolean mEnable = true;
    private String mAssignment;

    public CategoryBean(String key, int order, String title) {
        mKey = key;
        mOrder = order;
        mTitle = title;
    }

    CategoryBean(String key, int order, String title, String summary) {
        this(key, order, title);
        mSummary = summary;
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public CategoryBean setType(String type) {
        mType = type;
        return this;
    }

    public String getKey() {
        return mKey;
    }

    public int getOrder() {
        return mOrder;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSummary() {
        return mSummary;
    }

    public String getType() {
        return mType;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public boolean isEnable() {
        return mEnable;
    }

    public String getAssignment() {
        return mAssignment;
    }
}
