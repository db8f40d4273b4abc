package s2;

public class MessageFormatter {
}
