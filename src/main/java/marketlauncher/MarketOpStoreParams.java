/*
 * A subclass of DefaultStoreParams that adds no fields or behaviour.
 */
package marketlauncher;

import storelauncher.DefaultStoreParams;

public class MarketOpStoreParams extends DefaultStoreParams {
    public MarketOpStoreParams() {
    }

}
