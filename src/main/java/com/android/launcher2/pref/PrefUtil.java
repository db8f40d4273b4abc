/*
 * Holds the intent actions, extra keys, file names and action-kind codes shared by the export and
 * import exchange, plus a splitter that turns one CSV line into its fields. The splitter handles
 * comma separators, fields enclosed in double quotes and doubled quotes inside them, and keeps
 * empty fields, including a trailing one.
 */
package com.android.launcher2.pref;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used in export and import.
 */
public class PrefUtil {
    public static final String INTENT_ACTION_EXPORT_PRE_COMFIRM = "jp.co.ricoh.advop.impexpservice.controllerneed.EXPORT_PRE_COMFIRM";
    public static final String INTENT_ACTION_EXPORT_ITEM        = "jp.co.ricoh.advop.impexpservice.controllerneed.EXPORT_ITEM";
    public static final String INTENT_ACTION_IMPORT_CONFIRM     = "jp.co.ricoh.advop.impexpservice.controllerneed.IMPORT_PRE_COMFIRM";
    public static final String INTENT_ACTION_IMPORT_ITEM         = "jp.co.ricoh.advop.impexpservice.controllerneed.IMPORT_ITEM";
    public static final String INTENT_ACTION_IMPORT_RETURN      = "jp.co.ricoh.advop.impexpservice.controllerneed.IMPORT_RETURN";

    public static final String INTENT_ACTION_EXPORT_COMFIRM     = "jp.co.ricoh.advop.impexpservice.controllerneed.EXPORT_COMFIRM";
    public static final String INTENT_ACTION_NOTIFY_END         = "jp.co.ricoh.advop.impexpservice.controllerneed.NOTIFY_END";

    public static final String INTENT_KEY_MODULE_ID             = "mId";
    public static final String INTENT_KEY_EXPORT_TARGET         = "exportTarget";
    public static final String INTENT_KEY_ACTION_KIND           = "actionKind";
    public static final String INTENT_KEY_FILE_PATH             = "filePath";
    public static final String INTENT_KEY_RESULT_FILE_PATH      = "resultFilePath";
    public static final String INTENT_KEY_MAJOR                 = "majorVersion";
    public static final String INTENT_KEY_MINOR                 = "minorVersion";
    public static final String INTENT_KEY_SUCCESS_COUNT         = "successCount";
    public static final String INTENT_KEY_IS_NEED_UNIQUE_INFO   = "isNeedUniqueInfo";
    public static final String INTENT_KEY_IS_NEED_SECRET_INFO   = "isNeedSercretInfo";
    public static final String INTENT_KEY_TARGET                = "target";
    public static final String INTENT_KEY_LANG                  = "lang";

    public static final String EXPORT_FILE_NAME                 = "export_pref.csv";                        
    public static final String EXPORT_RESULT_FILE_NAME          = "export_result.csv";
    public static final String IMPORT_RESULT_FILE_NAME          = "import_result.csv";
    public static final String MODULE_ID                        = "M_Launchar";
    
    public static final int ACTION_KIND_EXPORT = 2;
    public static final int ACTION_KIND_IMPORT = 1;
    public static final int ACTION_KIND_INVALID = -1;
    
    public static final int PREF_NUM = 5;
    
    /**
     * This method Divide CSV line to list.
     * @param csvLine Line data of CSV.
     * @return List divided from line.
     */
    public static List<String> getCsvLineList(String csvLine) {
        List<String> strList = new ArrayList<String>();
        int cnt = 0;
        String sepa = SEPARATOR;
        boolean isEnclosed;
        int idx;
        String tmp;
        StringBuilder sb = new StringBuilder();
        // Each pass reads one field, or one piece of an enclosed field up to a doubled quote; cnt
        // points at the start of the next piece. An empty line gives an empty list, and a null
        // line throws NullPointerException from length().
        while (cnt < csvLine.length()) {
            isEnclosed = csvLine.substring(cnt, cnt + 1).equals(ENCLOSE);
            // enclosure start
            if (isEnclosed) {
                cnt++;
            }
            // Inside quotes the piece ends at the next quote, otherwise at the next comma; when
            // neither is found, the field runs to the end of the line.
            idx = csvLine.indexOf(isEnclosed ? ENCLOSE : sepa, cnt);
            if (idx < 0) {
                idx = csvLine.length();
            }
            tmp = csvLine.substring(cnt, idx);
            // enclosure end if it exists quote continuously
            if (isEnclosed && idx < csvLine.length() - 1
                    && csvLine.substring(idx + 1, idx + 2).equals(ENCLOSE)) {
                sb.append(tmp);
                sb.append(ENCLOSE);
                cnt = idx + 1;
            } else {
                // enclosure end
                strList.add(sb.toString() + tmp);
                sb.setLength(0);
                // Skips the closing quote and the comma after it, or just the comma. For an
                // unterminated quoted field cnt passes the end of the line and the loop stops.
                cnt = idx + (isEnclosed ? 2 : 1);
            }
            
            // A line ending in a comma has one more empty field, which the loop would otherwise
            // never reach; for example, a, gives a and an empty string.
            if (csvLine.length() == cnt && csvLine.substring(cnt - 1, cnt).equals(SEPARATOR)) {
                strList.add("");
            }
        }
        return strList;
    }
    
    /**
     * Field separator and enclosing quote; both are single characters, which the one-character
     * substrings above rely on.
     */
    private static final String SEPARATOR = ",";
    private static final String ENCLOSE = "\"";
}
