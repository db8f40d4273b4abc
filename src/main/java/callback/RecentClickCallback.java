package callback;

public class RecentClickCallback {
}
