// Stand-in for the sign-in SDK's server page addresses; the pages that ask for a close notice
// are marked by these path parts, the server's own addresses are not in this program.
package com.privilin.lib.config;

public class UrlConfig {
    public static final String CLOSE_NOTIFY_URL = "/close_notify";
    public static final String CLOSE_NOTIFY_ALT_URL = "/close_notify_alt";
}
