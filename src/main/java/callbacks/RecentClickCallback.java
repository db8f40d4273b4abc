package callbacks;

public class RecentClickCallback {
}
