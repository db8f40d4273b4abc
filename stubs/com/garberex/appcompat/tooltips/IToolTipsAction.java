// Stand-in for the phone maker's UI widget library (not served): what a tool tip bubble style
// may ask of its tool tip.
package com.garberex.appcompat.tooltips;

public interface IToolTipsAction {
    void dismiss();
}
