package logging;

public class LogMessageBuilder {
}
