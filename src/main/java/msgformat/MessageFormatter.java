package msgformat;

public class MessageFormatter {
}
