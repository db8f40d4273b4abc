/*
 * An empty marker type that ThridVideoView and VideoView extend.
 */
package com.pelvivel.xtlibrary.twproject.view;

public interface BaseView {
}
