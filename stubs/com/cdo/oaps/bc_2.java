// Stand-in for the app market's launch SDK (not served): the exception it throws when a required
// launch parameter is missing.
package com.cdo.oaps;

public class bc_2 extends Exception {
    public bc_2(String missingKey) {
        super("missing parameter: " + missingKey);
    }
}
