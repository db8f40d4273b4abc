// Stand-in for the phone maker's framework/SDK class of this name (outside code the launcher calls).
package com.google.android.material.bottomsheet;

public class BottomSheetBehavior {
}
