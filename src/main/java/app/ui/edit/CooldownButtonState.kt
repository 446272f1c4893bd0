/*
 * Holds a button's title, subtitle and icon plus observable enabled and cooldown flags that
 * bindings can watch. It always passes true as the base enabled flag, and colorRes is fixed.
 */
package app.ui.edit

import androidx.databinding.ObservableBoolean
import java.lang.ref.WeakReference

class CooldownButtonState(
    val title: CharSequence?,
    val subtitle: CharSequence?,
    val iconRes: Int?,
    enabled: ObservableBoolean,
    inCooldown: ObservableBoolean,
    view: WeakReference<Any?> = WeakReference(null)
) : WeakViewState(true, view) {
    // color resource id
    val colorRes: Int? = 2131034146
    val enabledState: ObservableBoolean = enabled
    val cooldownState: ObservableBoolean = inCooldown
}
