package quicksearchconnection;

public class QuickSearchConnectionHelper {
}
