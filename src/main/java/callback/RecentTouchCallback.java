package callback;

public interface RecentTouchCallback {
}
