package app.auth

class ClearDatabaseLambda(
	val owner: AuthorizationProvider
) {

	fun run() {
		// This does nothing when the repository or its database is null.
		owner.repository?.database?.clearAllTables()
	}
}
