// Stand-in for the phone maker's framework/SDK class of this name (outside code the launcher calls).
package androidx.lifecycle.viewmodel;

public class CreationExtras {
    public static class Empty {
    }

}
