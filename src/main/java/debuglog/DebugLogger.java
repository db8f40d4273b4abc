package debuglog;

public class DebugLogger {
}
