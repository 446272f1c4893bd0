/*
 * Coroutine step that clears every database table, skipping silently when repository or database
 * is null.
 */
package app.auth

import kotlinx.coroutines.CoroutineScope

class ClearDatabaseLambda(
	val owner: AuthorizationProvider
) : suspend (CoroutineScope) -> Unit {

	override suspend fun invoke(scope: CoroutineScope) = run()

	fun run() {
		owner.repository?.database?.clearAllTables()
	}
}
