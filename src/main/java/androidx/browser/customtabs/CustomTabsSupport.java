package androidx.browser.customtabs;

import android.content.ComponentName;
import android.content.Context;
import android.support.customtabs.ICustomTabsService;

/**
 * Builds the CustomTabsClient of a connected Custom Tabs service for the app's own service
 * connection (app.callbacks2.CustomTabsServiceConnection, which R8 folded out of the browser
 * library's CustomTabsServiceConnection): the library keeps that constructor to its package.
 */
public final class CustomTabsSupport {
    private CustomTabsSupport() {
    }

    public static CustomTabsClient newClient(ICustomTabsService service, ComponentName name, Context context) {
        return new CustomTabsClient(service, name, context);
    }
}
