/*
 * Sets the view model's pending-callbacks flag to true when run; every kind takes the same action.
 */
package app.puk.callbacks

class EnableFlagRunnable(
    private val viewModel: AuthViewModel,
    private val kind: Int,
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                viewModel.pendingCallbacks.value = true
            }
            else -> {
                viewModel.pendingCallbacks.value = true
            }
        }
    }
}
