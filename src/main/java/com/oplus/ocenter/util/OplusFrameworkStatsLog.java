package com.oplus.ocenter.util;

public class OplusFrameworkStatsLog {
}
