package d1;

public class DebugLogHelper {
}
