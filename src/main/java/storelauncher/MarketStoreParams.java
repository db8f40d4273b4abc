/*
 * Inherits start unchanged, so launching through it also returns false.
 */
package storelauncher;

public class MarketStoreParams extends DefaultStoreParams {
    public MarketStoreParams() {
    }

}
