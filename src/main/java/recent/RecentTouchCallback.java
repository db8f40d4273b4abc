package recent;

public class RecentTouchCallback {
}
