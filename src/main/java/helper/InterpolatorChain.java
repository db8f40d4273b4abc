package helper;

public class InterpolatorChain {
}
