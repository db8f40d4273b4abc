package mathutil;

public class FloatMath {
}
