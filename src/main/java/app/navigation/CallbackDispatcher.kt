/*
 * Packs several unrelated callback roles into one class: each instance carries caseIndex and two
 * untyped objects, primary and secondary, and every override casts them to what its role needs.
 * build, execute and onComplete branch on caseIndex, and the other overrides ignore it. The types
 * are checked only by those casts, so firing a callback that the instance was not built for throws
 * ClassCastException.
 */
package app.navigation

import services.ServiceFactory
import container.ComponentContainer
import components.Holder
import components.ResponseHandler
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Trace
import android.util.Log
import android.view.MenuItem
import android.view.ViewParent
import androidx.customview.widget.Openable
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.navigation.NavigationView
import com.huawei.location.lite.common.http.HttpService
import com.huawei.location.lite.common.http.m_2
import com.huawei.location.lite.common.http.response.ResponseInfo
import com.prirotor.app.app.MainActivity
import com.prirotor.app.screen.about.AboutFragment
import com.prirotor.app.screen.help.HelpFragment
import messaging.IntentDispatcher
import messaging.IntentReceiver
import events.Event
import events.EventSink
import navigation.DestinationNames
import navigation.NavController
import navigation.NavGraphNode
import navigation.NavOptions
import collections.TaskMap
import navigationui.NavigationUiHelper
import app.support.NavigationHelpers
import appinfo.AppInfo

// caseIndex selects which of the merged callback behaviours this instance provides
class CallbackDispatcher(
    val caseIndex: Int,
    val primary: Any,
    val secondary: Any,
) : ResponseHandler, EventSink, SynchronizationGuard.CriticalSection<Any?>,
    OnCompleteListener<Any?>, NavigationView.OnNavigationItemSelectedListener,
    Continuation<Any?, Any?> {

    /**
     * Sets up the continuation role with index 8, the name as primary and the dispatcher as
     * secondary, which is the order then() casts them back in.
     */
    constructor(dispatcher: IntentDispatcher, name: String) : this(
        8,
        name,
        dispatcher,
    )

    fun handleResponse(info: ResponseInfo) {
        HttpService.a(primary as HttpService, secondary as m_2, info)
    }

    /**
     * Primary receives each event first; if it throws, the secondary never sees the event.
     */
    override fun dispatchEvent(event: Event) {
        (primary as EventSink).dispatchEvent(event)
        (secondary as EventSink).dispatchEvent(event)
    }

    /**
     * Index 2 reads secondary as an Iterable for Uploader.e; every other index reads it as a Map
     * for Uploader.h.
     */
    override fun execute(): Any? {
        return when (caseIndex) {
            2 -> Uploader.e(primary as Uploader, secondary as Iterable<*>)
            else -> Uploader.h(primary as Uploader, secondary as Map<*, *>)
        }
    }

    /**
     * Index 0 builds through the holder's delegate inside a named trace section; any other index
     * builds an AppInfo from primary and an id resolved for the container's Context.
     */
    override fun build(e: ComponentContainer): Any? {
        return when (caseIndex) {
            0 -> {
                val name = primary as String
                val holder = secondary as Holder
                try {
                    Trace.beginSection(name)
                    holder.delegate!!.build(e)
                } finally {
                    // endSection runs in finally so the section opened above is closed even when
                    // the delegate's build throws.
                    Trace.endSection()
                }
            }

            else -> {
                val context = e.get(Context::class.java) as Context
                val resolvedId = (secondary as ServiceFactory).resolveId(context)
                AppInfo(primary as String, resolvedId)
            }
        }
    }

    /**
     * Index 5 and the fallback branch act only on a failed task, opening a VIEW intent whose URI
     * embeds the package name of the fragment's activity; a successful task does nothing there.
     */
    override fun onComplete(task: Task<Any?>) {
        when (caseIndex) {
            5 -> {
                val safeActivity = primary as MainActivity
                val fragment = secondary as AboutFragment
                if (!task.isSuccessful) {
                    val intent = Intent(
                        "android.intent.action.VIEW",
                        Uri.parse("https://play.google.com/store/apps/details?id=${fragment.getMainActivity()?.packageName}")
                    )
                    safeActivity.startActivity(intent)
                }
            }

            7 -> (primary as IntentReceiver).handleIntent(secondary as Intent)
            else -> {
                // Every index other than 5 and 7 lands here and expects a HelpFragment, mirroring
                // the AboutFragment branch.
                val safeActivity = primary as MainActivity
                val fragment = secondary as HelpFragment
                if (!task.isSuccessful) {
                    val intent = Intent(
                        "android.intent.action.VIEW",
                        Uri.parse("https://play.google.com/store/apps/details?id=${fragment.getMainActivity()?.packageName}")
                    )
                    safeActivity.startActivity(intent)
                }
            }
        }
    }

    /**
     * Ignores caseIndex: it navigates to the item's destination and returns whether the controller
     * ended on a matching destination, closing the surrounding container when it did.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val navController = primary as NavController
        val navigationView = secondary as NavigationView
        val currentDestination = navController.currentDestination()
        // Both !! operators throw when nothing is displayed yet or when the current destination
        // has no parent graph.
        val parentGraph = currentDestination!!.parent
        val itemId = item.itemId
        val enterAnim: Int
        val exitAnim: Int
        val popEnterAnim: Int
        val popExitAnim: Int
        // The transition resources depend on the kind of the target destination
        if (parentGraph!!.findNode(itemId, true) is NavGraphNode) {
            enterAnim = 2130772012
            exitAnim = 2130772013
            popEnterAnim = 2130772014
            popExitAnim = 2130772015
        } else {
            enterAnim = 2130837539
            exitAnim = 2130837540
            popEnterAnim = 2130837541
            popExitAnim = 2130837542
        }
        val popUpToId: Int
        val saveState: Boolean
        // Items outside the secondary menu category pop back to the start destination
        if ((item.order and 196608) == 0) {
            // An order of 0 gives (0 and 196608) == 0, so the pop target is the start
            // destination's id and saveState is true; any order with one of those bits set passes
            // -1 and false.
            popUpToId = NavigationHelpers.findStartDestination(
                navController.graph(),
            ).id
            saveState = true
        } else {
            popUpToId = -1
            saveState = false
        }
        val navOptions = NavOptions(true, true, popUpToId, false, saveState, enterAnim, exitAnim, popEnterAnim, popExitAnim)
        var handled = false
        // An IllegalArgumentException from navigate is logged at info level and leaves handled
        // false instead of propagating.
        try {
            navController.navigate(item.itemId, null, navOptions)
            val destination = navController.currentDestination()
            // handled is true only when a current destination exists after navigating and
            // matchDestination accepts it for the item's id.
            handled = destination != null && NavigationUiHelper.matchDestination(destination, item.itemId)
        } catch (e: IllegalArgumentException) {
            val selectedItemId = item.itemId
            Log.i(
                "NavigationUI",
                "Ignoring onNavDestinationSelected for MenuItem " + DestinationNames.displayName(navController.context, selectedItemId) + " as it cannot be found from the current destination " + navController.currentDestination(),
                e,
            )
        }
        // Only a handled selection dismisses the container: an Openable parent is cast to
        // DrawerLayout and its c() is called, and otherwise a bottom sheet behavior, if one is
        // found, is set to state 5.
        if (handled) {
            val parent: ViewParent? = navigationView.parent
            if (parent is Openable) {
                (parent as DrawerLayout).c()
            } else {
                val behavior: BottomSheetBehavior<*>? = NavigationUiHelper.findBottomSheetBehavior(navigationView)
                if (behavior != null) {
                    behavior.setState(5)
                }
            }
        }
        return handled
    }

    /**
     * Ignores caseIndex: under the dispatcher's monitor it removes the name's entry from the
     * executor cast to TaskMap and returns the same task unchanged, so other blocks that
     * synchronize on that dispatcher cannot interleave with the removal.
     */
    override fun then(task: Task<Any?>): Any? {
        val dispatcher = secondary as IntentDispatcher
        val name = primary as String
        synchronized(dispatcher) {
            (dispatcher.executor as TaskMap).remove(name)
            return task
        }
    }
}
