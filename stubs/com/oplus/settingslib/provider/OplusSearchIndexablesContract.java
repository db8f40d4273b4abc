// Stand-in for the phone maker's settings library class com.oplus.settingslib.provider.OplusSearchIndexablesContract:
// the cursor columns a settings search provider answers with, the platform's search indexables columns.
package com.oplus.settingslib.provider;

import android.provider.SearchIndexablesContract;

public class OplusSearchIndexablesContract {
    public static final String[] INDEXABLES_RAW_COLUMNS = SearchIndexablesContract.INDEXABLES_RAW_COLUMNS;
    public static final String[] INDEXABLES_XML_RES_COLUMNS = SearchIndexablesContract.INDEXABLES_XML_RES_COLUMNS;
    public static final String[] NON_INDEXABLES_KEYS_COLUMNS = SearchIndexablesContract.NON_INDEXABLES_KEYS_COLUMNS;
}
