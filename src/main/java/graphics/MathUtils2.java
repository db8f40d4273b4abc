package graphics;

public class MathUtils2 {
}
