package logtools;

public class FloatHashCombiner {
}
