// Stands in for the exception-collection SDK's entry of one module (outside code).
package exception;

import collector.ModuleConfig;

public class ExceptionEntry {
    public ModuleConfig moduleConfig;
}
