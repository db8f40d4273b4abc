package logtext;

public class DebugLogHelper {
}
