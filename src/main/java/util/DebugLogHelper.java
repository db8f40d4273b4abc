package util;

public class DebugLogHelper {
}
