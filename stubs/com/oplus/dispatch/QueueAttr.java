// Stand-in for the phone maker's task dispatch SDK: the attributes of a dispatch queue.
package com.oplus.dispatch;

public class QueueAttr {
    public static final QueueAttr QUEUE_FG = new Builder().setConcurrent(true, 4).build();
    public static final QueueAttr QUEUE_IO = new Builder().setConcurrent(true, 4).setIoQueue(true).build();
    public static final QueueAttr QUEUE_SERIAL = new Builder().build();

    public final boolean concurrent;
    public final int maxConcurrency;
    public final boolean ioQueue;
    public final boolean timeQueue;

    private QueueAttr(Builder b) {
        concurrent = b.concurrent;
        maxConcurrency = b.concurrent ? Math.max(1, b.maxConcurrency) : 1;
        ioQueue = b.ioQueue;
        timeQueue = b.timeQueue;
    }

    public static class Builder {
        private boolean concurrent;
        private int maxConcurrency = Runtime.getRuntime().availableProcessors();
        private boolean ioQueue;
        private boolean timeQueue;

        public Builder setConcurrent(boolean concurrent) {
            this.concurrent = concurrent;
            return this;
        }

        public Builder setConcurrent(boolean concurrent, int maxConcurrency) {
            this.maxConcurrency = maxConcurrency;
            return setConcurrent(concurrent);
        }

        public Builder setIoQueue(boolean ioQueue) {
            this.ioQueue = ioQueue;
            return this;
        }

        public Builder setIsTimeQueue(boolean timeQueue) {
            this.timeQueue = timeQueue;
            return this;
        }

        public QueueAttr build() {
            return new QueueAttr(this);
        }
    }
}
