package logformat;

public class DebugLog3 {
}
