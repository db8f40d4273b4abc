package m1;

public class LogBooleanHelper {
}
