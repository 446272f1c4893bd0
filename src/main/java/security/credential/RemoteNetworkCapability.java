/*
 * Implements the credential NetworkCapability over NetworkKit: initConfig starts the NetworkKit
 * runtime and builds a RestClient whose HTTP client uses the app's own TLS socket factory, trust
 * manager and hostname verifier. The public context field must be set before initConfig, which
 * reads it for both steps.
 */
package security.credential;

import android.content.Context;

import exceptions.ServiceException;

import com.huawei.hms.network.NetworkKit;
import com.huawei.hms.network.httpclient.HttpClient;
import com.huawei.hms.network.restclient.RestClient;
import com.huawei.wisesecurity.ucs.credential.outer.NetworkCapability;
import com.huawei.wisesecurity.ucs.credential.outer.NetworkRequest;
import com.huawei.wisesecurity.ucs.credential.outer.NetworkResponse;

import ssl.SslContextFactory;
import ssl.TrustManagerProvider;
import hostname.HostnameVerifierImpl;

public final class RemoteNetworkCapability implements NetworkCapability {
    public Context context;

    @Override // com.huawei.wisesecurity.ucs.credential.outer.NetworkCapability
    public final void initConfig(int connectTimeout, int retryTimes) {
        Context context = this.context;
        // Any exception from init or client building is caught below, so callers see only a
        // ServiceException with code 2001 and the original message appended.
        try {
            NetworkKit.init(context, new NetworkKitCallback());
            androidx.constraintlayout.widget.j_2.w(new RestClient.Builder().httpClient(new HttpClient.Builder().sslSocketFactory(SslContextFactory.createSocketFactory(context), new TrustManagerProvider(context)).connectTimeout(connectTimeout).retryTimeOnConnectionFailure(retryTimes).hostnameVerifier(new HostnameVerifierImpl()).build()).build().create(ConverterHolder.class));
        } catch (Exception e) {
            String str = "RemoteRestClient init failed, " + e.getMessage();
            com.huawei.location.c_2.k("RemoteRestClient", str);
            throw sneakyThrow(new ServiceException(2001L, str));
        }
    }

    @Override // com.huawei.wisesecurity.ucs.credential.outer.NetworkCapability
    public final NetworkResponse get(NetworkRequest networkRequest) {
        new NetworkResponse();
        networkRequest.getUrl();
        networkRequest.getHeaders();
        throw null;
    }

    @Override // com.huawei.wisesecurity.ucs.credential.outer.NetworkCapability
    public final NetworkResponse post(NetworkRequest networkRequest) {
        new NetworkResponse();
        networkRequest.getUrl();
        networkRequest.getHeaders();
        networkRequest.getBody();
        throw null;
    }

    // rethrows an exception that the interface method does not declare
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the checked ServiceException leaves without a
        // throws clause; the RuntimeException return type just lets callers write throw
        // sneakyThrow(...) so the compiler sees the path end.
        throw (T) thrown;
    }
}
