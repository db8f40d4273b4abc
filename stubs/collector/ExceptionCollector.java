// Stands in for the exception-collection SDK's collector (outside code; its upload server is outside):
// it holds the entries registered with it.
package collector;

import exception.ExceptionEntry;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ExceptionCollector {
    public static ExceptionCollector instance;

    public final List<ExceptionEntry> entries = new CopyOnWriteArrayList<>();
}
