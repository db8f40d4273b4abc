package logutil;

public class TagLogHelper {
}
