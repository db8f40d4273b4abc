package androidx.appcompat.widget;

public class MessageFormatter {
}
