package geometry;

public class GeometryUtils {
}
