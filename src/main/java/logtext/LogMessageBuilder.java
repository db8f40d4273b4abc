package logtext;

public class LogMessageBuilder {
}
