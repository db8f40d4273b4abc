package storelauncher;

public class DefaultStoreParams {
    public DefaultStoreParams() {
    }

}
