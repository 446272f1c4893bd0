/*
 * Reacts to values emitted for the PUK fragment. Depending on kind, it navigates by a fixed
 * action, shows a login prompt, or reports a received error.
 */
package app.puk.callbacks

import androidx.lifecycle.Observer
import com.prirotor.app.R
import com.prirotor.app.screen.puk.PukFragment
import app.errors.ValidationException

class PukEventObserver(
    private val fragment: PukFragment,
    private val kind: Int,
) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        // Kinds other than 0 or 1 cast the value to Throwable. A ValidationException shows a
        // snackbar, and any other error goes to handleError. Calls are skipped when mainActivity
        // is null.
        when (kind) {
            0 -> fragment.navController.navigate(R.id.action_authFragment_to_pukFragment, null, null)
            1 -> fragment.mainActivity?.showLoginPrompt()
            else -> (value as Throwable).let { throwable ->
                when (throwable) {
                    is ValidationException -> fragment.mainActivity?.showSnackbarById(2131952194, false, true)
                    else -> fragment.mainActivity?.handleError(throwable)
                }
            }
        }
    }
}
