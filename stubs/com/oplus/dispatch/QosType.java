// Stand-in for the phone maker's task dispatch SDK: quality-of-service levels of global queues.
package com.oplus.dispatch;

public class QosType {
    public static final int QOS_MAINTENANCE = 0;
    public static final int QOS_BACKGROUND = 1;
    public static final int QOS_UTILITY = 2;
    public static final int QOS_DEFAULT = 3;
    public static final int QOS_USER_INITIATED = 4;
    public static final int QOS_USER_INTERACTIVE = 5;
}
