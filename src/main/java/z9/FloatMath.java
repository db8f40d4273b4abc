package z9;

public class FloatMath {
}
