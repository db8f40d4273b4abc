package loghelper;

public class FloatLogHelper {
}
