// Stand-in for the phone maker's framework/SDK class of this name (outside code the launcher calls).
package androidx.appcompat.view.menu;

public class a_2 {
}
