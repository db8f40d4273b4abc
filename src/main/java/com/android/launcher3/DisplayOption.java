package com.android.launcher3;

/** One display option of the device profile xml: icon and text sizes for a display size. */
public class DisplayOption {

    public final GridOption grid;

    public DisplayOption() {
        this(null);
    }

    public DisplayOption(GridOption grid) {
        this.grid = grid;
    }

    /** The option read from the xml; the base keeps the grid, subclasses read their attrs. */
    public DisplayOption(GridOption grid, android.content.Context context,
            android.util.AttributeSet attrs) {
        this(grid);
    }
}
