package com.oplus.basecommon.lifecycle;

public class OplusLiveData {
    public OplusLiveData(boolean p0) {
    }

}
