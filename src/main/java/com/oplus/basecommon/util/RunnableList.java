package com.oplus.basecommon.util;

public class RunnableList {
    public RunnableList() {
    }

}
