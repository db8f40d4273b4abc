package delegate;

public class LazyValue {
}
