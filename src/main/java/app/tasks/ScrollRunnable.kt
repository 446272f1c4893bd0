package app.tasks

import app.login.auth.LoginCallback
import app.login.auth.LoginViewModel

/** Kind-indexed runnable: 15 starts the sign-in by asking for the extended info (info/extend). */
class ScrollRunnable(private val target: Any, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            else -> {
                val viewModel = target as LoginViewModel
                viewModel.repository.syncPendingData(LoginCallback(viewModel, 1))
            }
        }
    }
}
