package callbacks

import app.session.InitObserver
import com.prirotor.app.screen.init.InitFragment

/**
 * Kind-indexed callback of the start screen. Kind 5: the stored login has been read; without an
 * access token the start screen goes to sign-in (InitObserver 0), otherwise on to the dashboard
 * (InitObserver 1).
 */
class InitCallback(private val fragment: InitFragment, private val kind: Int) : () -> Unit {
    override fun invoke() {
        when (kind) {
            else -> {
                val token = fragment.getViewModel().authorizationProvider.currentAuthorization?.accessToken
                InitObserver(fragment, if (token == null) 0 else 1).onChanged(null)
            }
        }
    }
}
