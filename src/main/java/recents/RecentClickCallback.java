package recents;

public class RecentClickCallback {
}
