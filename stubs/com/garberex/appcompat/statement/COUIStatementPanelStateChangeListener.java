// Stand-in for the phone maker's UI widget library (not served): the states of a statement
// panel, and the screen sizes (dp) below which it is tiny or in split screen.
package com.garberex.appcompat.statement;

public interface COUIStatementPanelStateChangeListener {
    Dp tinyScreenWidthDp = new Dp(360);
    Dp splitScreenHeightDp = new Dp(480);

    enum PanelStatusTypeEnum {
        NORMAL, MINI, TINY, SMALL_LAND, SPLIT_SCREEN
    }

    /** A size in dp. */
    final class Dp {
        public final int value;

        public Dp(int value) {
            this.value = value;
        }
    }
}
