package floatutil;

public class FloatMath {
}
