/*
 * Packs several unrelated zero-argument callbacks into one function object. kind chooses the body,
 * and target and argument are cast to the types that body needs. Branches 0, 3 and 7 return a
 * computed value; every other branch runs for its effects and returns Unit. The two secondary
 * constructors fix kinds 9 and 8 for fragment navigation, with the navigator as target.
 */
package app.viewmodel

import android.content.Context
import android.util.Log
import android.view.ViewGroup
import androidx.fragment.app.I
import androidx.fragment.app.d_2
import androidx.fragment.app.o_2
import app.auth.AuthorizationProvider
import app.car.db.IncludedLayouts
import app.car.lambdas.RemoteRepository
import app.car.lambdas.RequestTask2
import app.car.ui.LayoutsHolder
import app.datastore.DataStoreName
import app.flow.ObservableState
import app.logging.Http2Logger
import app.nav.BackStackEntry
import app.nav.FragmentRouter
import app.nav.RouteOptions
import app.net.http2.ErrorCode
import app.net.http2.ListenerHolder
import app.net.http2.Stream
import app.push.PushPayload
import com.prirotor.app.R
import com.prirotor.app.app.MainActivity
import com.prirotor.app.entity.rest.CommandBodyModel
import java.io.File
import java.io.IOException
import kotlin.reflect.KClass

// Several small callbacks merged into one class; `kind` selects which body runs.
class DispatchLambda(
    private val kind: Int,
    private val target: Any?,
    private val argument: Any?,
) : () -> Any? {

    /**
     * Builds kind 9. The fragment becomes the argument and appears only in that branch's log
     * message.
     */
    constructor(fragment: I, entry: BackStackEntry, navigator: FragmentRouter) : this(9, navigator, fragment)
    /**
     * Builds kind 8, which passes the entry to the navigator's handleEntry.
     */
    constructor(navigator: FragmentRouter, entry: BackStackEntry, marker: Boolean) : this(8, navigator, entry)

    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                return (target as ExtrasViewModelFactory).superGet(argument as KClass<*>)
            }
            1 -> {
                val cache = target as LayoutsHolder
                // A binding is created only when none is cached, then stored and reused; the value
                // is not returned, so invoke yields Unit here.
                cache.binding ?: (cache.createBinding(argument as IncludedLayouts)).also {
                    cache.binding = it
                }
            }
            2 -> {
                val binding = target as MainActivity
                // A push payload is acted on only while an authorization is present; otherwise
                // nothing happens.
                if (binding.authorizationProvider.currentAuthorization != null) {
                    val token = argument as PushPayload
                    // carRemoved and reservation navigate to fixed destinations. carAdded loads
                    // the inspection photo with true, and any other type loads it with false.
                    when (token.messageType()) {
                        "carAdded" -> binding.loadInspectionPhoto(token.messageId(), true)
                        "carRemoved" -> binding.navController.navigate(
                            R.id.carsListFragment,
                            null,
                            RouteOptions(false, false, R.id.mobile_navigation, true, false, -1, -1, -1, -1),
                        )
                        "reservation" -> binding.navController.navigate(
                            R.id.reservationsFragment,
                            null,
                            RouteOptions(false, false, R.id.mobile_navigation, true, false, -1, -1, -1, -1),
                        )
                        else -> binding.loadInspectionPhoto(token.messageId(), false)
                    }
                }
            }
            3 -> {
                // Builds filesDir/datastore/<name>.preferences_pb from the application context.
                // For example, a name of settings gives datastore/settings.preferences_pb.
                return File((target as Context).applicationContext.filesDir, "datastore/${(argument as DataStoreName).name}" + ".preferences_pb")
            }
            4 -> {
                // Log level 2 is Log.VERBOSE, which matches the Log.v call below.
                if (Log.isLoggable("FragmentManager", 2)) {
                    Log.v("FragmentManager", "Animating to start")
                }
                val transition = target as o_2
                val fragment = transition.f
                // The !! throws NullPointerException if q is null.
                val startView = transition.q!!
                fragment.d(startView, d_2(1, transition, argument as ViewGroup))
            }
            5 -> {
                val connector = target as ListenerHolder
                val stream = argument as Stream
                // A listener IOException is logged and the stream is closed with PROTOCOL_ERROR.
                // An IOException from that close is swallowed, while other exception types still
                // propagate.
                try {
                    connector.listener.onStream(stream)
                } catch (error: IOException) {
                    val op = "Http2Connection.Listener failure for ${connector.name}"
                    Http2Logger.log(4, op, error)
                    try {
                        stream.close(ErrorCode.PROTOCOL_ERROR, error)
                    } catch (ignored: IOException) {
                    }
                }
            }
            // Starts the token refresh at once with the optional task.
            6 -> (target as AuthorizationProvider).refreshTokenNow(argument as RequestTask2?)
            7 -> {
                // The api's sendCommand result is returned directly, and the body may be null.
                return (target as RemoteRepository).api.sendCommand(argument as CommandBodyModel?)
            }
            8 -> (target as FragmentRouter).handleEntry(argument as BackStackEntry)
            else -> {
                val navigator = target as FragmentRouter
                ((navigator.state.backStack as ObservableState<*>).value as Iterable<BackStackEntry>).forEach { entry ->
                    if (Log.isLoggable("FragmentManager", 2)) {
                        Log.v(
                            "FragmentNavigator",
                            "Marking transition complete for entry $entry due to fragment ${argument as I?} viewmodel being cleared",
                        )
                    }
                    navigator.markTransitionComplete(entry)
                }
            }
        }
        return Unit
    }
}
