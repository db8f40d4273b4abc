package com.oplus.dmp.sdk.index;

public class IndexState {
}
