package logvalues;

public class DebugLogger {
}
