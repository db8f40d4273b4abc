package recents;

public class RecentTouchCallback {
}
