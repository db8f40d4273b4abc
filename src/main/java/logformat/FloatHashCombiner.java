package logformat;

public class FloatHashCombiner {
}
