package helper;

public class DebugLogger {
}
