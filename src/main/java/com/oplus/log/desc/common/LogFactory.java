/*
 * Builds a LogDetailModel by parsing a JSON content string; the switch has only a default branch,
 * so every flag value gives the same model type.
 */
package com.oplus.log.desc.common;

import com.oplus.log.desc.model.LogDetailModel;

public class LogFactory {
    private LogFactory() {
    }

    public static LogDetailModel createLogDetail(int f, String c) {
        LogDetailModel mLogDetail = null;
        switch (f) {
            default:
                mLogDetail = new LogDetailModel();
                break;
        }
        return mLogDetail.parseFromJson(c);
    }
}
