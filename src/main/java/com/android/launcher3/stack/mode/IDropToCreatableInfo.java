/*
 * Marker interface with no methods; IGroupInfo extends it.
 */
package com.android.launcher3.stack.mode;

public interface IDropToCreatableInfo {
}
