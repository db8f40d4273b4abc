package com.oplus.dmp.sdk.analyzer;

public class IAnalyzer {
}
