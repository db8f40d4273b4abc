package com.android.launcher3.search;

/** An interface for handling search. */
public interface SearchAlgorithm<T> {
}
