package com.privilin.payPlugin.view;

/**
 * onClick is sent for taps on the title and content column, and onSelect for taps on the check
 * icon or the row.
 */
interface PreferentiaActivityItem$PreferentiaListener {

    public void onClick();

    public void onSelect();
}
