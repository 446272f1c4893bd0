package app.common

import android.content.Intent
import com.prirotor.app.app.MainActivity

/**
 * Kind-indexed callback of the SMS retriever: 12 shows the user-consent screen of a received SMS
 * to [target] (the main activity), whose result comes back as request 10008.
 */
class TargetCallback(private val target: Any, private val kind: Int) : (Intent) -> Unit {
    override fun invoke(consentIntent: Intent) {
        when (kind) {
            else -> (target as MainActivity).startActivityForResult(consentIntent, 10008)
        }
    }
}
