/*
 * A NetworkKit callback with base behaviour only, which RemoteNetworkCapability passes to
 * NetworkKit.init.
 */
package security.credential;

import com.huawei.hms.network.NetworkKit;

public final class NetworkKitCallback extends NetworkKit.Callback
{
    public NetworkKitCallback()
    {
        super();
    }
}
