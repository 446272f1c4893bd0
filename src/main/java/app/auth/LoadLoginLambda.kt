/*
 * Coroutine step that reads the stored login from the owner's database, installs it as the current
 * authorization without notifying, and then runs onDone on the main thread.
 */
package app.auth

import com.prirotor.app.entity.login.LoginDataModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LoadLoginLambda(
	val owner: AuthorizationProvider,
	val onDone: () -> Any?
) : suspend (CoroutineScope) -> Unit {

	override suspend fun invoke(scope: CoroutineScope) = run()

	fun run() {
		val loginDao = owner.repository?.database?.getLoginDao()
		val result: LoginDataModel?
		if (owner.repository == null || owner.repository?.database == null || loginDao == null) {
			result = null
		} else {
			// Reads the single stored login row, if any
			result = loginDao.getLogin()
		}
		// A missing repository, database or DAO passes null here.
		owner.setCurrentAuthorization(result, notify = false)
		// run() returns at once and does not wait for onDone.
		CoroutineScope(Dispatchers.Main).launch {
			onDone()
		}
	}
}
