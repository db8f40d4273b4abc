package com.android.common.util;

public class SQLiteTransaction {
    public SQLiteTransaction(Object p0) {
    }

}
