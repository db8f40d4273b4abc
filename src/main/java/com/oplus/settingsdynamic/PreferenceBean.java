/*
 * Extends CategoryBean with eleven fields, all read through getters: a preference's check state,
 * intent target, dialog title, default value and choice lists. The constructor passes summary to
 * the parent's package-private constructor.
 */
package com.oplus.settingsdynamic;

/**
 * A settings preference row: the category columns followed by the preference's own.
 */
public class PreferenceBean extends CategoryBean {
    /**
     * Nineteen names: the parent's eight in its order, then one for each field declared below, in
     * declaration order.
     */
    public static final String[] sCOLUMNPREFERENCE = {
        "key", "order", "visible", "enable", "type", "title", "summary", "assignment",
        "checked", "intent_extra_key", "intent_extra_value", "intent_package", "intent_class",
        "dialog_title", "default_value", "entries", "entry_values", "category_key", "intent_action"
    };

    /**
     * No method here sets these fields, so they keep their defaults: false for mChecked and null
     * for the rest.
     */
    private boolean mChecked;
    private String mIntentExtraKey;
    private String mIntentExtraValue;
    private String mIntentPackage;
    private String mIntentClass;
    private String mDialogTitle;
    private String mDefaultValue;
    /**
     * Entries and entry values are arrays, which SettingsDynamicConstants.parseString can join
     * into a single cell.
     */
    private String[] mEntries;
    private String[] mEntryValues;
    private String mCategoryKey;
    private String mIntentAction;

    public PreferenceBean(String key, int order, String title, String summary) {
        super(key, order, title, summary);
    }

    public boolean isChecked() {
        return mChecked;
    }

    public String getIntentExtraKey() {
        return mIntentExtraKey;
    }

    public String getIntentExtraValue() {
        return mIntentExtraValue;
    }

    public String getIntentPackage() {
        return mIntentPackage;
    }

    public String getIntentClass() {
        return mIntentClass;
    }

    public String getDialogTitle() {
        return mDialogTitle;
    }

    public String getDefaultValue() {
        return mDefaultValue;
    }

    public String[] getEntries() {
        return mEntries;
    }

    public String[] getEntryValues() {
        return mEntryValues;
    }

    public String getCategoryKey() {
        return mCategoryKey;
    }

    public String getIntentAction() {
        return mIntentAction;
    }
}
