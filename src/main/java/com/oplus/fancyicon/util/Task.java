/*
 * A plain holder filled by load from a node's attributes; callers read its public fields directly
 * and can change them after loading.
 */
package com.oplus.fancyicon.util;

import org.w3c.dom.Element;

/**
 * The app an intent command opens, as its manifest node describes it.
 */
public class Task {
    public String mAction;
    public String mType;
    public String mCategory;
    public String mPackageName;
    public String mClassName;
    public boolean mAnim;
    public boolean mEnterMarket;
    public String mMarketData;

    /** The task of the node's attributes; null without a node. */
    public static Task load(Element node) {
        if (node == null) {
            return null;
        }
        Task task = new Task();
        // Absent attributes come back as empty strings, not null.
        task.mAction = node.getAttribute("action");
        task.mType = node.getAttribute("type");
        task.mCategory = node.getAttribute("category");
        task.mPackageName = node.getAttribute("package");
        task.mClassName = node.getAttribute("class");
        // anim is true unless "false" is written, and enterMarket is true only for "true"; both
        // ignore letter case.
        task.mAnim = !"false".equalsIgnoreCase(node.getAttribute("anim"));
        task.mEnterMarket = Boolean.parseBoolean(node.getAttribute("enterMarket"));
        task.mMarketData = node.getAttribute("marketData");
        return task;
    }
}
