package com.oplus.flexiblewindow;

public class FlexibleTaskView {
    public FlexibleTaskView(Object p0) {
    }

    public interface Listener {
    }

}
