package jsonwriter;

public class LogBooleanHelper {
    public LogBooleanHelper(Object p0) {
    }

}
