/*
 * Abstract resolver that returns a CallbackFuture, either by default or for a given Uri.
 */
package uri;

import android.net.Uri;

import executor.CallbackFuture;

public abstract class UriResolver {

    public abstract CallbackFuture resolveDefault();

    public abstract CallbackFuture resolve(Uri uri);
}
