// Stand-in for the phone maker's framework/SDK class of this name (outside code the launcher calls).
package com.garberex.appcompat.poplist;

public class COUIPopupMenuRootView {
}
