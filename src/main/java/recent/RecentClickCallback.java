package recent;

public class RecentClickCallback {
}
