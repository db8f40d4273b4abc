package clamping;

public class FloatMath {
}
