package logging;

public class JoinedLog {
}
