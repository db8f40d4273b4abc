package formatting;

public class MessageFormatter {
}
