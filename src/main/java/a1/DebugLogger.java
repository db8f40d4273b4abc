package a1;

public class DebugLogger {
}
