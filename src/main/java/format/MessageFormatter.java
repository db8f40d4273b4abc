package format;

public class MessageFormatter {
}
