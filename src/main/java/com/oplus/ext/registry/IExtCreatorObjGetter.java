/*
 * Supplies a creator each time `ExtRegistry` resolves an extension.
 */
package com.oplus.ext.registry;

import com.oplus.ext.core.IExtCreator;

public interface IExtCreatorObjGetter<T> {
    IExtCreator<T> get();
}
