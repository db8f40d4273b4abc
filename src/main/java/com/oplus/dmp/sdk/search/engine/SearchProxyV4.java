package com.oplus.dmp.sdk.search.engine;

public class SearchProxyV4 {
}
