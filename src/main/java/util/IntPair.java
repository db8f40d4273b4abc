package util;

public class IntPair {
}
