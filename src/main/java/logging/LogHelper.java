package logging;

public class LogHelper {
}
