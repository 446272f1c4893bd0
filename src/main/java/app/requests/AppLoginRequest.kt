package app.requests

/** The answer of a REST call that only logs its outcome (kind 3: the app version reported at start). */
typealias AppLoginRequest = app.notifications.NotificationIdCallback
