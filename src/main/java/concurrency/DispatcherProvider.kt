package concurrency

/** app.concurrent.DispatcherProvider under the name the code imports. */
typealias DispatcherProvider = app.concurrent.DispatcherProvider
