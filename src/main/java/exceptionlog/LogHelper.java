package exceptionlog;

public class LogHelper {
}
