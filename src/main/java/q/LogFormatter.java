package q;

public class LogFormatter {
}
