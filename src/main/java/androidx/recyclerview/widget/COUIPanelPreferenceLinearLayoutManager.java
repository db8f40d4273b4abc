package androidx.recyclerview.widget;

public class COUIPanelPreferenceLinearLayoutManager {
    public COUIPanelPreferenceLinearLayoutManager(Object p0) {
    }

}
