/*
 * An empty class that declares no fields, constructors or methods.
 */
package com.android.common.util;

public class CardServiceProxyManager_CLIENT_PROVIDER_AUTHORITY {
}
