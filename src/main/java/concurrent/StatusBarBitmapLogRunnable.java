package concurrent;

public class StatusBarBitmapLogRunnable {
}
