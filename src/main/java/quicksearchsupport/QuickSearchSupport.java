package quicksearchsupport;

public class QuickSearchSupport {
}
