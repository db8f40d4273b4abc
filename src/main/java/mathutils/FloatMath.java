package mathutils;

public class FloatMath {
}
