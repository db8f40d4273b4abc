package logflags;

public class FloatHashCombiner {
}
