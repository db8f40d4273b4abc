package mathutil;

public class MathUtil {
}
