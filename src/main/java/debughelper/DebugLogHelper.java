package debughelper;

public class DebugLogHelper {
}
