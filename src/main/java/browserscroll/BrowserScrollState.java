package browserscroll;

public class BrowserScrollState {
}
