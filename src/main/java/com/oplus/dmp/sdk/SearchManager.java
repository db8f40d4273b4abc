package com.oplus.dmp.sdk;

public class SearchManager {
}
