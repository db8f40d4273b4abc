// Stand-in for the phone maker's framework/SDK class of this name (outside code the launcher calls):
// a settings search provider, the platform's SearchIndexablesProvider.
package com.oplus.settingslib.provider;

import android.provider.SearchIndexablesProvider;

public abstract class OplusSearchIndexablesProvider extends SearchIndexablesProvider {
}
