package util;

public class FloatHashCombiner {
}
