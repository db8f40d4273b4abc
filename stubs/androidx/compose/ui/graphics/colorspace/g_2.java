// Stand-in for the phone maker's framework/SDK class of this name (outside code the launcher calls).
package androidx.compose.ui.graphics.colorspace;

public class g_2 {
}
