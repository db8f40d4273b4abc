// Stand-in for the phone maker's framework class android.os.OplusBaseEnvironment: the system
// partition directories. They sit under a root that starts at "/" and can be set.
package android.os;

import java.io.File;

public class OplusBaseEnvironment {
    private static File sRoot = new File("/");

    public static void setRoot(File root) {
        sRoot = root;
    }

    public static File getMyProductDirectory() {
        return new File(sRoot, "my_product");
    }

    public static File getMyRegionDirectory() {
        return new File(sRoot, "my_region");
    }

    public static File getMyCarrierDirectory() {
        return new File(sRoot, "my_carrier");
    }

    public static File getMyCompanyDirectory() {
        return new File(sRoot, "my_company");
    }

    public static File getMyOperatorDirectory() {
        return new File(sRoot, "my_operator");
    }

    public static File getMyCountryDirectory() {
        return new File(sRoot, "my_country");
    }

    public static File getMyBigballDirectory() {
        return new File(sRoot, "my_bigball");
    }

    public static File getMyStockDirectory() {
        return new File(sRoot, "my_stock");
    }

    public static File getMyEngineeringDirectory() {
        return new File(sRoot, "my_engineering");
    }

    public static File getOplusCustomDirectory() {
        return new File(sRoot, "oplus_custom");
    }
}
