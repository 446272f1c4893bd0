/*
 * Forwards analytics events and listener registrations to a wrapped AppMeasurementSdk after checks
 * in EventFilter. An event must pass origin blocking, event validation and an origin-specific
 * allowance before logEvent is called. Listener registration keeps at most one holder per origin
 * in fullListeners. Only the "fiam" and "clx" origins get a holder and a forwarder registered with
 * the SDK.
 */
package app.analytics;

import app.analytics.api.EventListener;
import app.analytics.events.ClxEventForwarder;
import app.analytics.events.ClxListenerHolder;
import app.analytics.events.EventFilter;
import app.analytics.events.FiamEventForwarder;
import app.analytics.events.FiamListenerHolder;

import android.os.Bundle;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.measurement.api.AppMeasurementSdk;

import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

import app.registration.ListenerRegistration;

public final class AnalyticsBridge implements AnalyticsEventSink {
    public static volatile AnalyticsBridge instance;
    
    // Obalený objekt AppMeasurementSdk z Play Services
    public final AppMeasurementSdk measurement;
    
    // Thread-safe mapa posluchačů podle původu (origin)
    public final ConcurrentHashMap<String, Object> fullListeners;

    public AnalyticsBridge(AppMeasurementSdk measurement) {
        Preconditions.checkNotNull(measurement);
        this.measurement = measurement;
        this.fullListeners = new ConcurrentHashMap<>();
    }

    @Override
    public final void logEventIfAllowed(String origin, String name, Bundle bundle) {
        if (EventFilter.blockedOrigins.contains(origin)) {
            return;
        }
        if (!EventFilter.isValidEvent(name, bundle)) {
            return;
        }
        if (EventFilter.isAllowedForOrigin(origin, name, bundle)) {
            // For origin "clx" and event "_ae", the key "_r" is set to 1 in the caller's own
            // bundle before logging, so the caller sees that change afterwards.
            if ("clx".equals(origin) && "_ae".equals(name)) {
                bundle.putLong("_r", 1L);
            }
            measurement.logEvent(origin, name, bundle);
        }
    }

    @Override
    public final ListenerRegistration registerListener(String origin, EventListener listener) {
        Preconditions.checkNotNull(listener);
        if (EventFilter.blockedOrigins.contains(origin)) {
            return null;
        }
        // Prázdný původ nebo původ bez posluchače lze zaregistrovat
        if (origin.isEmpty() || !fullListeners.containsKey(origin) || fullListeners.get(origin) == null) {
            Object listenerHolder = null;
            boolean isFiam = "fiam".equals(origin);
            AppMeasurementSdk sdk = this.measurement;
            
            if (isFiam) {
                FiamListenerHolder holder = new FiamListenerHolder();
                holder.listener = listener;
                sdk.registerOnMeasurementEventListener(new FiamEventForwarder(holder));
                holder.entries = new HashSet<>();
                listenerHolder = holder;
            } else if ("clx".equals(origin)) {
                ClxListenerHolder clxHolder = new ClxListenerHolder();
                clxHolder.listener = listener;
                sdk.registerOnMeasurementEventListener(new ClxEventForwarder(clxHolder));
                listenerHolder = clxHolder;
            }

            if (listenerHolder != null) {
                // The holder is recorded only after the SDK registration, and only for the two
                // known origins; every other origin falls through to return null.
                fullListeners.put(origin, listenerHolder);
                return new ListenerRegistration(17);
            }
        }
        return null;
    }
}
