package debug;

public class DebugLogHelper {
}
