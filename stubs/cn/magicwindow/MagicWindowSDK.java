// Stand-in for the MagicWindow SDK (deep links and session analytics; there is no service to report to here).
package cn.magicwindow;

public class MagicWindowSDK {
    private static MWConfiguration sConfiguration;

    public static synchronized void initSDK(MWConfiguration configuration) {
        sConfiguration = configuration;
    }

    static synchronized MWConfiguration getConfiguration() {
        return sConfiguration;
    }
}
