/*
 * A fixed pool of preallocated objects handed out in order. Pops advance a cursor, and push(count)
 * only rewinds it, so releases must mirror earlier pops.
 */
package com.oplus.physicsengine.pooling.normal;

public abstract class OrderedStack<E> {

    private int index;

    private final Object[] pool;

    private final Object[] container;
    private final int size;

    public OrderedStack(final int poolSize, final int stackSize) {
        this.size = poolSize;
        pool = new Object[poolSize];
        for(int i=0; i< poolSize;i++){
            pool[i] = newInstance();
        }
        index = 0;
        container = new Object[stackSize];
    }

    public abstract E newInstance();

    public final E pop(){
        return (E) pool[index++];
    }

    public final void push(final int count){
        index-=count;
    }

    public final E[] pop(final int count){
        // The returned array is shared by every call, and only its first count entries belong to
        // this call.
        System.arraycopy(pool, index, container, 0, count);
        index+=count;
        return (E[]) container;
    }
}
