package app.callbacks2

import com.prirotor.app.R
import com.prirotor.app.app.MainActivity
import q0.Q_2

/** Navigates to the login destination. */
internal fun navigateHome(activity: MainActivity) {
    val nc = (activity).navController
    // This is the same navigation as the no-list branch of CarLoadAction.
    nc.m(R.id.action_global_login, null, Q_2(false, false, 2131296833, true, false, -1, -1, -1, -1))
}
