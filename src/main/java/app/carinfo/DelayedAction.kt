/*
 * Runnable whose kind picks one action: 0 passes false to connectionWaiting, anything else gives
 * selectedCarIdData -1.
 */
package app.carinfo

class DelayedAction(private val owner: DashboardViewModel, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> owner.connectionWaiting.e(false)
            else -> owner.selectedCarIdData.k(-1)
        }
    }
}
