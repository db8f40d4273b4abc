package textformat;

public class MessageFormatter {
}
