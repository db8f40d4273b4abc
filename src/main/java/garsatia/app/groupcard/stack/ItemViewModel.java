/*
 * Holds an item's fixed id, scene name and state, plus a view the group card attaches later.
 */
package garsatia.app.groupcard.stack;

import android.view.View;

/**
 * One item of an expanded card stack: its id, the scene it shows and its state code. Kotlin callers
 * read the view both as a property and through getView(), so it is a Java class.
 */
public class ItemViewModel {
    /**
     * These three are set only in the constructor, so they never change for an item.
     */
    private final String id;
    private final String sceneName;
    private final int state;
    /** The card view that shows the item, once the group card has made it. */
    private View view;

    public ItemViewModel(String id, String sceneName, int state) {
        this.id = id;
        this.sceneName = sceneName;
        this.state = state;
    }

    public String getId() {
        return id;
    }

    public String getSceneName() {
        return sceneName;
    }

    public int getState() {
        return state;
    }

    public View getView() {
        return view;
    }

    /**
     * This is the only mutable field, and getView returns null until it has been called.
     */
    public void setView(View view) {
        this.view = view;
    }
}
