package util;

public class LogMessageBuilder {
}
