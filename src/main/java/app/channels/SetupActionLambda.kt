package app.channels

import app.help.HelpViewModel
import app.login.auth.LoginViewModel
import com.prirotor.app.entity.login.LoginDataModel

/**
 * Kind-indexed callback: 6 is CommandSender's BLE link-state callback, 9 rebuilds the help items when the menu links change, 11 hands the token
 * data of the sign-in redirect to the login screen (null when the sign-in did not finish).
 */
class SetupActionLambda(private val owner: Any, private val kind: Int) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (kind) {
            6 -> Unit // CommandSender: a BLE link change needs no action here; in-flight flags end with their timeouts
            9 -> (owner as HelpViewModel).buildItems()
            else -> (owner as LoginViewModel).submitLogin(value as LoginDataModel?)
        }
    }
}
