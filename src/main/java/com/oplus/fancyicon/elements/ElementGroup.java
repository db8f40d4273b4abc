/*
 * Builds a composite element from a manifest node: each child element node is handed to the root's
 * ScreenElementFactory and kept when the factory returns one. Every life-cycle call (init, tick,
 * reset, pause, resume, end, foreground scale, render-thread stop) is forwarded to the children in
 * list order, and nested groups recurse the same way. Lookups by name and by category walk the
 * tree depth first.
 */
package com.oplus.fancyicon.elements;

import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.oplus.fancyicon.ScreenElementLoadException;
import com.oplus.fancyicon.ScreenElementRoot;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.ArrayList;

/**
 * The elements declared under one manifest node, made by the root's factory; tags the factory
 * doesn't know are skipped. Children are drawn in order and touched in reverse order.
 */
public class ElementGroup extends ScreenElement {
    protected final ArrayList<ScreenElement> mElements = new ArrayList<>();

    public ElementGroup(Element element, ScreenElementRoot root) throws ScreenElementLoadException {
        super(element, root);
        // Checked after super, whose constructor already copes with a null node; without a node
        // there are no children to read.
        if (element == null) {
            throw new ScreenElementLoadException("element group without a node");
        }
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            // Text, comments and other non-element nodes between tags are skipped.
            if (node.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            ScreenElement child = root.getScreenElementFactory().createInstance((Element) node, root);
            if (child != null) {
                mElements.add(child);
            }
        }
    }

    public ArrayList<ScreenElement> getElements() {
        return mElements;
    }

    /**
     * Depth first in document order: an element is compared before its own children, so the first
     * match found wins and later duplicates are never reached; null when nothing matches.
     */
    public ScreenElement findElement(String name) {
        for (ScreenElement element : mElements) {
            if (TextUtils.equals(name, element.getName())) {
                return element;
            }
            if (element instanceof ElementGroup) {
                ScreenElement found = ((ElementGroup) element).findElement(name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Shows or hides every element of the given category, nested ones included. */
    public void showCategory(String category, boolean show) {
        // Every nested group is searched whether or not it matched itself, so members of the
        // category at any depth follow.
        for (ScreenElement element : mElements) {
            if (TextUtils.equals(category, element.getCategory())) {
                element.show(show);
            }
            if (element instanceof ElementGroup) {
                ((ElementGroup) element).showCategory(category, show);
            }
        }
    }

    @Override
    public void init() {
        for (ScreenElement element : mElements) {
            element.init();
        }
    }

    @Override
    protected void doTick(long currentTime) {
        for (ScreenElement element : mElements) {
            // callTick rather than doTick, so a child ticked twice at the same time runs only
            // once.
            element.callTick(currentTime);
        }
    }

    @Override
    protected void render(Canvas canvas) {
        for (ScreenElement element : mElements) {
            // doRender skips hidden children, so list order is drawing order and later children
            // paint over earlier ones.
            element.doRender(canvas);
        }
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        // Reverse order gives the topmost, last-drawn child the first chance; hidden children are
        // skipped, and the first that consumes the event ends the search.
        for (int i = mElements.size() - 1; i >= 0; i--) {
            ScreenElement element = mElements.get(i);
            if (element.isVisible() && element.onTouch(event)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean hasAnimationRunning() {
        for (ScreenElement element : mElements) {
            if (element.hasAnimationRunning()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void reset() {
        // super clears this group's own tick time before the children reset theirs.
        super.reset();
        for (ScreenElement element : mElements) {
            element.reset();
        }
    }

    @Override
    public void setForegroundScale(float scale) {
        super.setForegroundScale(scale);
        for (ScreenElement element : mElements) {
            element.setForegroundScale(scale);
        }
    }

    @Override
    public void pause() {
        for (ScreenElement element : mElements) {
            element.pause();
        }
    }

    @Override
    public void resume() {
        for (ScreenElement element : mElements) {
            element.resume();
        }
    }

    @Override
    public void end() {
        for (ScreenElement element : mElements) {
            element.end();
        }
    }

    @Override
    public void onRenderThreadStoped() {
        for (ScreenElement element : mElements) {
            element.onRenderThreadStoped();
        }
    }
}
