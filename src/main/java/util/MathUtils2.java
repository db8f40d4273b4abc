package util;

public class MathUtils2 {
}
