package app.tasks

import app.login.auth.LoginCallback
import app.login.auth.LoginViewModel

/**
 * Kind-indexed runnable: 3 scrolls the car sheet to its end, so that its just shown item list is
 * in view; 15 starts the sign-in by asking for the extended info (info/extend).
 */
class ScrollRunnable(private val target: Any, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            3 -> (target as androidx.core.widget.NestedScrollView).fullScroll(android.view.View.FOCUS_DOWN)
            else -> {
                val viewModel = target as LoginViewModel
                viewModel.repository.syncPendingData(LoginCallback(viewModel, 1))
            }
        }
    }
}
