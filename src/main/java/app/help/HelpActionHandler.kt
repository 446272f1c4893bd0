/*
 * Reacts to observed values for the help screen, with the kind given at construction choosing the
 * action: kind 0 opens a fixed web address, kind 1 opens the received value as a URI, kind 2
 * starts the in-app review flow, and any other kind passes the value to the activity's error
 * handling. Every branch reads fragment.mainActivity when the value arrives and does nothing if it
 * is null, so values that arrive while the fragment has no activity are dropped.
 */
package app.help

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.Observer
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManagerFactory
import com.prirotor.app.app.MainActivity
import com.prirotor.app.screen.help.HelpFragment

class HelpActionHandler(val fragment: HelpFragment, val kind: Int) :
    Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (kind) {
            0 -> {
                val activity: Context? = fragment.mainActivity
                if (activity != null) {
                    activity.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://www.company.example")
                        )
                    )
                    return
                }
                return
            }

            1 -> {
                val activity2: Context? = fragment.mainActivity
                if (activity2 != null) {
                    // The value must be a non-null String or the cast throws. ACTION_VIEW resolves
                    // the URI by its scheme, so a tel or mailto string opens the dialer or a mail
                    // app.
                    activity2.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(value as String)))
                    return
                }
                return
            }

            2 -> {
                val activity3: MainActivity? = fragment.mainActivity
                if (activity3 != null) {
                    val reviewManager =
                        ReviewManagerFactory.create(activity3)
                    val reviewFlow =
                        reviewManager.requestReviewFlow()
                    val action: Any = fragment
                    // Completion goes to ReviewFallbackListener with the activity and the
                    // fragment.
                    reviewFlow.addOnCompleteListener(
                        ReviewFallbackListener(
                            activity3,
                            action as HelpFragment
                        )
                    )
                    return
                }
                return
            }

            else -> {
                val activity4: MainActivity? = fragment.mainActivity
                if (activity4 != null) {
                    // A null value passes the nullable cast, but a value that is not a Throwable
                    // makes the cast throw.
                    activity4.handleError(value as Throwable?)
                    return
                }
                return
            }
        }
    }
}
