// Stand-in for the phone maker's customization config lookup: the highest-priority copy of a
// config file under the partitions, or null.
package com.oplus.cust;

import java.io.File;

public class OplusCfgFilePolicy {
    private static final String[] ROOTS = {"/odm", "/vendor", "/product", "/system"};

    public static File getCfgTopPriorityFile(String name, String prefix, int userId) {
        for (String root : ROOTS) {
            File file = new File(new File(root, prefix), name);
            if (file.exists()) {
                return file;
            }
        }
        return null;
    }
}
