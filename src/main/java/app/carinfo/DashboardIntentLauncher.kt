/*
 * Starts an external activity from the dashboard's main activity once a confirmation reports true.
 * Kind 0 opens [value] with ACTION_VIEW, and every other kind dials it.
 */
package app.carinfo

import android.content.Intent
import android.net.Uri
import com.prirotor.app.screen.dashboard.DashboardFragment

/**
 *   kind=0 → opens a web URL
 *   kind=1 → dials a phone number
 */
class DashboardIntentLauncher(
    val dashboardFragment: DashboardFragment,
    val value: String,
    val kind: Int
) : (Any?) -> Any {
    override fun invoke(p1: Any?): Any {
        // A false confirmation returns Unit without starting anything. With no main activity
        // attached, nothing is launched either.
        if (kind == 0) {
            if (p1 as Boolean) {
                val dashboard = dashboardFragment
                // Launch VIEW intent with the stored URL
                val activity = dashboard.getMainActivity()
                val context = activity
                if (context != null) {
                    context.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(value)
                        )
                    )
                }
            }
            return Unit
        }
        // Any kind other than 0 reaches here, and value is appended verbatim, e.g. "5551234"
        // becomes tel:5551234.
        if (p1 as Boolean) {
            val dashboard = dashboardFragment
            // Launch DIAL intent with "tel:" + value
            val activity = dashboard.getMainActivity()
            val context = activity
            if (context != null) {
                context.startActivity(
                    Intent(
                        Intent.ACTION_DIAL,
                        Uri.parse("tel:$value")
                    )
                )
            }
        }
        return Unit
    }
}
