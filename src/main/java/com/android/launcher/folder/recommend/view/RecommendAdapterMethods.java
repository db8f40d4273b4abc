/*
 * Declares a setter an adapter implements to take a label text size.
 */
package com.android.launcher.folder.recommend.view;

public interface RecommendAdapterMethods {
    void setBubbleTextViewSize(float size);
}
