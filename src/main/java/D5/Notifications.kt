package D5

typealias ListTypeToken = app.notifications.ListTypeToken
typealias FeatureListTypeToken = app.notifications.FeatureListTypeToken
typealias NotificationIdCallback = app.notifications.NotificationIdCallback
typealias ServiceLocatorLambda<T> = app.notifications.ServiceLocatorLambda<T>
