package com.oplus.dmp.sdk.index;

public class IndexProxyV4 {
}
