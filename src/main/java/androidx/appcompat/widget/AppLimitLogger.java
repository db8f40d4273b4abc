package androidx.appcompat.widget;

public class AppLimitLogger {
}
