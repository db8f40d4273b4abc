// Stand-in for the phone maker's framework class android.view.OplusWindowManager: its window
// manager extensions.
package android.view;

public class OplusWindowManager {
}
