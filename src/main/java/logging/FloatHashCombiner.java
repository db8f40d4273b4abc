package logging;

public class FloatHashCombiner {
}
