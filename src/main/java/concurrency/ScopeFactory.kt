package concurrency

/** app.concurrent.ScopeFactory under the name the code imports. */
typealias ScopeFactory = app.concurrent.ScopeFactory
