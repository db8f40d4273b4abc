/*
 * Indexes the direct Trigger children of an ExternalCommands element by their action attribute.
 * command looks up a trigger and logs it while not paused. init and resume clear the paused flag,
 * and pause sets it. end and onRenderThreadStoped drop every trigger, after which command finds
 * nothing again.
 */
package com.oplus.fancyicon.command;

import com.oplus.fancyicon.ScreenElementRoot;
import com.oplus.fancyicon.util.LogUtil;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.HashMap;

/**
 * The triggers of a manifest's ExternalCommands node, by action name. The commands inside a
 * trigger need the command classes, which are not in the build yet: command(name) only finds the
 * trigger for now.
 */
public class ExternalCommandManager {
    private static final String TAG = "ExternalCommandManager";
    private final ScreenElementRoot mRoot;
    private final HashMap<String, Element> mTriggers = new HashMap<>();
    private boolean mPaused;

    public ExternalCommandManager(Element element, ScreenElementRoot root) {
        mRoot = root;
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            // Only direct children are read. Trigger elements nested deeper are not indexed.
            if (node.getNodeType() == Node.ELEMENT_NODE && "Trigger".equals(node.getNodeName())) {
                // With duplicate actions, the later Trigger replaces the earlier one.
                mTriggers.put(((Element) node).getAttribute("action"), (Element) node);
            }
        }
    }

    public void command(String name) {
        // Commands that arrive while paused are dropped, not queued, so resuming does not replay
        // them.
        if (mPaused || !mTriggers.containsKey(name)) {
            return;
        }
        LogUtil.d(TAG, "command " + name + ": trigger found, no command kinds available");
    }

    public void init() {
        mPaused = false;
    }

    public void pause() {
        mPaused = true;
    }

    public void resume() {
        mPaused = false;
    }

    /**
     * init and resume do not rebuild the triggers after they are cleared. Only a new manager built
     * from the element restores them.
     */
    public void end() {
        mTriggers.clear();
    }

    public void onRenderThreadStoped() {
        mTriggers.clear();
    }
}
