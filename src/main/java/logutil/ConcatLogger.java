package logutil;

public class ConcatLogger {
}
