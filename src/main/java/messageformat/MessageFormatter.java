package messageformat;

public class MessageFormatter {
}
