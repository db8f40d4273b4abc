/*
 * Collects the detector results for one query in insertion order, taking either range-based infos
 * or start-end spans.
 */
package com.oplus.dmp.sdk.analyzer.timeextractor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The times the detectors found in one query, in the order found.
 */
public class TimeNerCollection {
    private final List<TimeEntity> mTimeNerInfos = new ArrayList<>();

    public void addTimeNerInfo(TimeNerInfo info) {
        mTimeNerInfos.add(info);
    }

    public void addTimeNerInfo(String raw, Calendar start, Calendar end) {
        mTimeNerInfos.add(new TimeEntity(raw, start, end));
    }

    public List<TimeEntity> getTimeNerInfos() {
        // Returns the live list, so callers see later additions and can change it.
        return mTimeNerInfos;
    }
}
