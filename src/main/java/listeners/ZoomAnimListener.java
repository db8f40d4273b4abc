package listeners;

public class ZoomAnimListener {
    public ZoomAnimListener(Object p0, int p1) {
    }

}
