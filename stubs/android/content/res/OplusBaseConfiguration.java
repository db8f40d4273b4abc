// Stand-in for the phone maker framework's extra part of Configuration: it holds the
// OplusExtraConfiguration values (theme, icon and font settings).
package android.content.res;

import oplus.content.res.OplusExtraConfiguration;

public class OplusBaseConfiguration {
    public OplusExtraConfiguration mOplusExtraConfiguration = new OplusExtraConfiguration();

    public OplusExtraConfiguration getOplusExtraConfiguration() {
        return mOplusExtraConfiguration;
    }
}
