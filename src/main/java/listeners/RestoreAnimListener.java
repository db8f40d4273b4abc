package listeners;

public class RestoreAnimListener {
    public RestoreAnimListener(Object p0, int p1) {
    }

}
