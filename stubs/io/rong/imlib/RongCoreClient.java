// Stand-in for the Rong IM client (a service client, not served): no connection, so no heartbeat
// to cancel.
package io.rong.imlib;

public class RongCoreClient {
    private static final RongCoreClient INSTANCE = new RongCoreClient();

    public static RongCoreClient getInstance() {
        return INSTANCE;
    }

    public void cancelSDKHeartBeat() {
    }
}
