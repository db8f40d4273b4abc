package browserservice;

public class BrowserServiceHolder {
}
