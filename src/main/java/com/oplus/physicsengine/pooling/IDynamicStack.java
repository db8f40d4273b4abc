/*
 * Generic contract for a pool of elements of type E.
 */
package com.oplus.physicsengine.pooling;

/**
 * A pool of reusable objects: pop hands one out, push gives it back.
 */
public interface IDynamicStack<E> {
    E pop();

    void push(E element);
}
