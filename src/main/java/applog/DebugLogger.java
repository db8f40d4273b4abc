package applog;

public class DebugLogger {
}
