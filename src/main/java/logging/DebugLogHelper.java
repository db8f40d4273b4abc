package logging;

public class DebugLogHelper {
}
