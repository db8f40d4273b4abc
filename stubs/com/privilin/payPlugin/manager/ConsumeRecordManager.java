// Stand-in for the pay server's consumption records request: there is no server, so it fails.
package com.privilin.payPlugin.manager;

import com.privilin.loginplugin.ZHErrorInfo;
import com.privilin.loginplugin.ZHUserInfo;
import com.privilin.loginplugin.constants.ErrorCodes;
import com.privilin.payPlugin.callback.OnGetConsumeRecorderListener;

public class ConsumeRecordManager {
    public void requestConsumeRecords(OnGetConsumeRecorderListener listener, ZHUserInfo user) {
        listener.onGetConsumeRecorderFailed(new ZHErrorInfo(ErrorCodes.CODE_SERVER_ERROR, "no pay server"));
    }

    public void removeListener(OnGetConsumeRecorderListener listener) {
    }
}
