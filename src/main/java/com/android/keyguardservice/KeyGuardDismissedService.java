package com.android.keyguardservice;

public class KeyGuardDismissedService {
}
