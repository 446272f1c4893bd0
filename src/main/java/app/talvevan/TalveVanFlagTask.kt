/*
 * Runnable that sends one event: type 0 passes false to loadingEvents, type 1 true to
 * navigationEvents, any other type true to loadingEvents.
 */
package app.talvevan

class TalveVanFlagTask(private val viewModel: TalveVanViewModel, private val type: Int) : Runnable {
    override fun run() {
        when (type) {
            0 -> {
                viewModel.loadingEvents.k(false)
            }
            1 -> {
                viewModel.navigationEvents.k(true)
            }
            else -> {
                viewModel.loadingEvents.k(true)
            }
        }
    }
}
