package c;

public class MessageBuilder {
}
