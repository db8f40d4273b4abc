// Stand-in for the app store launch SDK's string helper (storelauncher.EncodedStringUtils), which
// the store launch path uses to turn its encoded package names back into names. This build decodes
// no hidden string: decode returns its argument unchanged.
package storelauncher;

public final class EncodedStringUtils {

    private EncodedStringUtils() {
    }

    public static String decode(String encoded) {
        return encoded;
    }
}
