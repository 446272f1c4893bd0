/*
 * Opens an external web page with an ACTION_VIEW intent when the observed event fires. Link type 0
 * opens a fixed site, and any other type opens a forgotten-password page. The event value is
 * ignored, and nothing happens without an activity.
 */
package app.login.auth

import android.content.Intent
import android.net.Uri
import androidx.lifecycle.Observer
import com.prirotor.app.screen.login.LoginFragment

class LoginLinkObserver(private val loginFragment: LoginFragment, private val linkType: Int) : Observer<Any?> {

    override fun onChanged(o: Any?) {
        when (linkType) {
            0 -> loginFragment.mainActivity?.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("https://www.partner-company.example"))
            )
            else -> loginFragment.mainActivity?.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("https://accounts.vendor.example/Account/ForgottenPassword"))
            )
        }
    }
}
