/*
 * Holds one exported setting entry: a numeric preference id, an item name and value, three int
 * flags for binary, secret and unique content, and a result code. All values come from the
 * constructor and are read back through getters, and nothing changes them afterwards.
 */
package com.android.launcher2.pref;

public class ExportData {
    
    public ExportData( int preferenceId,
                       String itemName, 
                       String itemValue, 
                       int isBinary,
                       int isSecretInfo, 
                       int isUniqueInfo, 
                       int result ) {
        this.preferenceId = preferenceId;
        this.itemName     = itemName;
        this.itemValue    = itemValue;
        this.isBinary     = isBinary;
        this.isSecretInfo = isSecretInfo;
        this.isUniqueInfo = isUniqueInfo;
        this.result       = result;
    }

    /**
     * Field initializers run before the constructor body, so these defaults are always replaced by
     * the constructor arguments.
     */
    private int preferenceId = 0;
    private int isSecretInfo = 0;
    private int isUniqueInfo = 0;
    private int isBinary     = 0;
    
    private String itemName  = "";
    private String itemValue = "";
    
    public int getPreferenceId() {
        return preferenceId;
    }

    public String getItemName() {
        return itemName;
    }

    public String getItemValue() {
        return itemValue;
    }

    private int result = 0;

    public int getIsBinary() {
        return isBinary;
    }

    public int getIsSecretInfo() {
        return isSecretInfo;
    }

    public int getIsUniqueInfo() {
        return isUniqueInfo;
    }
    
    public int getResult() {
        return result;
    }
}
