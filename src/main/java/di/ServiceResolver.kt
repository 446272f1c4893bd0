package di

import android.content.ComponentCallbacks
import org.koin.android.ext.android.getKoinScope
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.scope.Scope

/** The Koin scope a component (activity, service) resolves its dependencies from. */
object ServiceResolver {
    @OptIn(KoinInternalApi::class)
    fun scope(callbacks: ComponentCallbacks): Scope = callbacks.getKoinScope()
}
