package concurrency

/** app.concurrent.CoroutineLauncher under the name the code imports. */
typealias CoroutineLauncher = app.concurrent.CoroutineLauncher
