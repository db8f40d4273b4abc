package debuglog;

public class DebugLogHelper {
}
