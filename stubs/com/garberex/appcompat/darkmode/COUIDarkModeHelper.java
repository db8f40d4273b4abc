// Stand-in for the phone maker's framework/SDK class of this name (outside code the launcher calls).
package com.garberex.appcompat.darkmode;

public class COUIDarkModeHelper {
}
