// Stands in for the exception-collection SDK's module config (outside code).
package collector;

import exception.StatTagListener;

public class ModuleConfig {
    public long moduleId;
    public StatTagListener listener;
}
