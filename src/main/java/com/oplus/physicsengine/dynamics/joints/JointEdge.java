package com.oplus.physicsengine.dynamics.joints;

import com.oplus.physicsengine.dynamics.Body;

/**
 * A JointEdge is used to connect bodies and joints together in a joint graph where each body is a node and
 * each joint is an edge. A body can have a linked list of JointEdges, which connect to
 * some other body.
 */
public class JointEdge {
    /**
     * other is the body at the far end of joint. prev and next link the edges in one body's list.
     */
    public Body other = null;
    public JointEdge prev = null;
    public JointEdge next = null;
    public Joint joint = null;
}
