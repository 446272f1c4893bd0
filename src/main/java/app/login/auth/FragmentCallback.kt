package app.login.auth

import com.prirotor.app.entity.login.LoginDataModel
import com.prirotor.app.screen.login.LoginFragment

/**
 * Kind-indexed callback kept by the main activity while a screen waits for a result: 10 hands the
 * token data of the sign-in redirect to the login screen's view model (null when it did not finish).
 */
class FragmentCallback(private val owner: Any, private val kind: Int) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (kind) {
            else -> (owner as LoginFragment).getViewModel().submitLogin(value as LoginDataModel?)
        }
    }
}
