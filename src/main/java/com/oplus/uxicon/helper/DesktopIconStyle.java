package com.oplus.uxicon.helper;

import java.io.Serializable;

/** The desktop icon style sent to the icon style service with a style apply message. */
public class DesktopIconStyle implements Serializable {
}
