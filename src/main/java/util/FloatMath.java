package util;

public class FloatMath {
}
