package com.android.launcher2;

/**
 * Immutable record for one exported item, holding an id, a display name, a value and two int
 * flags; ExportService builds one per file it writes.
 */
public class ExportData {
    private int preferenceId = 0;
    private String itemName = "";
    private String itemValue = "";
    private int isBinary = 0;
    private int isFile = 0;

    /**
     * ExportService.setExportData takes isBinary second but passes it here fourth, so keep the two
     * orders in step when changing either.
     */
    public ExportData(int preferenceId, String itemName, String itemValue, int isBinary, int isFile) {
        this.preferenceId = preferenceId;
        this.itemName = itemName;
        this.itemValue = itemValue;
        this.isBinary = isBinary;
        this.isFile = isFile;
    }
    public int getPreferenceId(){
        return preferenceId;
    }
    public String getItemName(){
        return itemName;
    }
    public String getItemValue(){
        return itemValue;
    }
    public int getIsBinary(){
        return isBinary;
    }
    public int getIsFile(){
        return isFile;
    }

}
