package strings;

public class MessageFormatter {
}
