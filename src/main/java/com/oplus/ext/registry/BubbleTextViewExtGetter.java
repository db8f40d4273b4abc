package com.oplus.ext.registry;

public class BubbleTextViewExtGetter {
    public BubbleTextViewExtGetter() {
    }

}
