package mathutils;

public class MathUtils2 {
}
