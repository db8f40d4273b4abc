// Stands in for the exception-collection SDK's module listener type (outside code).
package exception;

import properties.KVProperties;

public interface StatTagListener {
    KVProperties getKvProperties();

    String getModuleVersion();

    /** Whether the exception [throwable] on [thread] belongs to the module. */
    boolean filter(Thread thread, Throwable throwable);
}
