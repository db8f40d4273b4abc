// Stand-in for the phone maker's framework/SDK class of this name (outside code the launcher calls).
package com.garberex.appcompat.panel;

public class COUIListBottomSheetDialog {
    public static class Builder {
        private final android.content.Context mContext;

        public Builder(android.content.Context context) {
            mContext = context;
        }
    }

}
