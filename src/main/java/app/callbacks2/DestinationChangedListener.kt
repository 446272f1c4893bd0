package app.callbacks2

import android.os.Bundle
import app.format.hideKeyboard
import com.prirotor.app.app.MainActivity
import q0.I
import q0.q_2
import q0.x_2

class DestinationChangedListener(
    private val activity: MainActivity
) : q_2 {

    override fun a(
        navController: x_2,
        destination: I,
        arguments: Bundle?
    ) {
        val activity = this.activity
        // Runs on every destination change, so an open keyboard never carries over to the next
        // screen.
        hideKeyboard(activity)
    }
}
