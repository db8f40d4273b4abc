package hashhelper;

public class FloatHashCombiner {
}
