/*
 * Reacts to a Boolean confirmation result for the inspect screen, and only true does anything.
 * Kind 0 hides the loader and performs the activity's back press. Other kinds hide the loader and
 * call q on the drawer layout when f_2.c returns false for the activity's nav controller and app
 * bar configuration.
 */
package app.inspect

import com.prirotor.app.screen.inspect.InspectFragment

import kotlin.jvm.internal.Lambda

import ui.hideLoader

import app.auth2.f_2

// Callback for confirmation results of the inspect screen; kind selects the reaction.
class InspectResultCallback(
    @JvmField val fragment: InspectFragment,
    @JvmField val kind: Int,
) : Lambda<Any>(1), Function1<Any?, Any> {
    override fun invoke(value: Any?): Any {
        when (kind) {
            0 -> {
                // A null value throws NullPointerException on this cast, and a non-Boolean value
                // throws ClassCastException.
                if (value as Boolean) {
                    fragment.mainActivity()?.hideLoader()
                    fragment.mainActivity()?.superBackPressed()
                }
            }
            else -> {
                if (value as Boolean) {
                    fragment.mainActivity()?.hideLoader()
                    val activity = fragment.mainActivity()
                    if (activity != null) {
                        // activity is looked up again after hiding the loader, and a null result
                        // skips the drawer step.
                        if (!f_2.c(activity.navController, activity.appBarConfig)) {
                            activity.binding.drawerLayout.q()
                        }
                    }
                }
            }
        }
        // Returns Unit to satisfy Function1<Any?, Any>.
        return Unit
    }
}
