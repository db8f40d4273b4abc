package common;

public class FloatHashCombiner {
}
