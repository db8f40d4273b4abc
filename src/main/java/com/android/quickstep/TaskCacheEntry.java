/*
 * A plain holder that a TaskIconCache subclass fills in getCacheEntry and keeps in its task-key
 * LRU cache. Every field except modifiedType may be null.
 */
package com.android.quickstep;

import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import java.util.List;

/**
 * What the icon cache keeps for a task: its icon, title and description.
 */
public class TaskCacheEntry {

    @Nullable
    public Drawable icon;
    /** The icon of the task as one half of a split pair. */
    @Nullable
    public Drawable splitIcon;
    @Nullable
    public String title;
    @Nullable
    public String contentDescription = "";
    /** How the title was modified by the user (0 = not modified). */
    public int modifiedType;
    /** The ids of the tasks embedded in this one, when it holds several. */
    @Nullable
    public int[] emmbeddedTaskIds;
}
