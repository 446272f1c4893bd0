/*
 * Maps action 0 to an UNLOCK command and every other action value to ALLOW_START; a declined
 * confirmation finishes the activity whichever action was given.
 */
package app.callbacks2

import com.prirotor.app.app.RemoteCommandsActivity
import app.commands.CarCommand

// Sends the chosen command once the user confirms; otherwise closes the screen.
class RemoteCommandCallback(private val activity: RemoteCommandsActivity, private val action: Int) : (Boolean) -> Unit {
    override fun invoke(confirmed: Boolean) {
        when (action) {
            0 -> if (confirmed) {
                activity.executeCommand(CarCommand.UNLOCK)
            } else {
                activity.finish()
            }
            else -> if (confirmed) {
                activity.executeCommand(CarCommand.ALLOW_START)
            } else {
                activity.finish()
            }
        }
    }
}
