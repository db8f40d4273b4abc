package x2;

import callbacks.SearchCallback2;

/** The callback of an app store search. */
public interface StoreSearchCallback extends SearchCallback2 {
}
