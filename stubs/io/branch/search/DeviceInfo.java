// Stands in for the branch search SDK's device info (the SDK's core is not in the sources): it keeps the device's language.
package io.branch.search;

import android.content.Context;

public class DeviceInfo {
    private String mLanguageTag;

    DeviceInfo(Context context) {
        update(context);
    }

    public String getLanguageTag() {
        return mLanguageTag;
    }

    public void update(Context context) {
        mLanguageTag = Util.getLocale(context).toLanguageTag();
    }
}
