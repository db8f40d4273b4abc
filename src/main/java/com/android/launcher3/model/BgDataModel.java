package com.android.launcher3.model;

/**
 * The loaded launcher data in the model thread: every workspace item, folder, widget and card
 * by id, and the callbacks that bind them to the UI.
 */
public class BgDataModel {

    public static final String TAG = "BgDataModel";

    public BgDataModel() {
    }

    /** Items that belong to a fixed container (hotseat predictions...). */
    public static class FixedContainerItems {
    }

    /** The UI side of the model: what the loader and the update tasks bind. */
    public interface Callbacks {
    }
}
