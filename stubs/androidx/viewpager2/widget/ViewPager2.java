// Stand-in for the phone maker's framework/SDK class of this name (outside code the launcher calls).
package androidx.viewpager2.widget;

public interface ViewPager2 {
    public interface OnPageChangeCallback {
    }

}
