package storelauncher;

public class MarketStoreParams {
    public MarketStoreParams() {
    }

}
