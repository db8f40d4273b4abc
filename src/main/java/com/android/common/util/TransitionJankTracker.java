package com.android.common.util;

public class TransitionJankTracker {
    public interface JankListener {
    }

}
