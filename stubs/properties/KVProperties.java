// Stands in for the exception-collection SDK's key-value properties of a report (outside code).
package properties;

import java.util.HashMap;

public class KVProperties extends HashMap<String, String> {
}
