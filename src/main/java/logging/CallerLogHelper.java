package logging;

public class CallerLogHelper {
}
