package marketlauncher;

public class MarketOpStoreParams {
    public MarketOpStoreParams() {
    }

}
