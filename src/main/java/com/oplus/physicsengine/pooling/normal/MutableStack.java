/*
 * A growable pool of preallocated objects. pop hands out the next slot and, once every slot is
 * taken, replaces the array with one of double length filled by the subclass factory. push writes
 * an object back into the slot just below the cursor.
 */
package com.oplus.physicsengine.pooling.normal;

import com.oplus.physicsengine.pooling.IDynamicStack;

public abstract class MutableStack<E> implements IDynamicStack<E> {

    private int index = 0;

    private int size;

    private E[] stack = null;

    public abstract E[] newArray(int size);

    public abstract E newInstance();

    public MutableStack(final int initialSize) {
        index = 0;
        extendStack(initialSize);
    }

    private void extendStack(int newSize) {
        E[] newStack = newArray(newSize);
        if(stack != null){
            System.arraycopy(stack,0,newStack,0,size);
        }
        for(int i=0;i<newStack.length;i++){
            newStack[i] = newInstance();
        }
        stack = newStack;
        size = newStack.length;
    }

    @Override
    public final E pop() {
        // With size 4 and index 4, the array grows to 8 before slot 4 is returned.
        if(index >= size){
            extendStack(size * 2);
        }
        return stack[index++];
    }

    @Override
    public final void push(E element) {
        // A push with nothing popped is ignored, so the cursor never goes below zero.
        if(index > 0){
            stack[--index] = element;
        }
    }
}
