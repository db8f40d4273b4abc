// Stand-in for the phone maker's compat SDK marker (com.oplus.compat.annotation.Blocked): the API
// is restricted to the maker's own apps.
package com.oplus.compat.annotation;

public @interface Blocked {
}
