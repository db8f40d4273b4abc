package callbacks;

public class RecentTouchCallback {
}
