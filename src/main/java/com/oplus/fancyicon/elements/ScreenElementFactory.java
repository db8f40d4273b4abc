/*
 * Maps a manifest tag to its element class by exact, case-sensitive comparison and builds the
 * element from the node and root. Construction errors propagate to the caller, and an unknown tag
 * yields null, which ElementGroup skips.
 */
package com.oplus.fancyicon.elements;

import com.oplus.fancyicon.ScreenElementLoadException;
import com.oplus.fancyicon.ScreenElementRoot;
import com.oplus.fancyicon.elements.text.DateTimeScreenElement;
import com.oplus.fancyicon.elements.text.TextScreenElement;

import org.w3c.dom.Element;

/**
 * Makes the element for a manifest node by its tag; null for tags it has no element for.
 */
public class ScreenElementFactory {
    public ScreenElement createInstance(Element element, ScreenElementRoot root) throws ScreenElementLoadException {
        String tag = element.getTagName();
        // Both tag spellings build the same group, which recurses back into this factory for its
        // children.
        if ("Group".equals(tag) || "ElementGroup".equals(tag)) {
            return new ElementGroup(element, root);
        }
        if (VariableElement.TAG_NAME.equals(tag)) {
            return new VariableElement(element, root);
        }
        if (TextScreenElement.TAG_NAME.equals(tag)) {
            return new TextScreenElement(element, root);
        }
        if (DateTimeScreenElement.TAG_NAME.equals(tag)) {
            return new DateTimeScreenElement(element, root);
        }
        return null;
    }
}
