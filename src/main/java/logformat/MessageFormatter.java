package logformat;

public class MessageFormatter {
}
