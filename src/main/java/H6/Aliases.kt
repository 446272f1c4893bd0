package H6

/** kotlinx.coroutines types under the names the code imports them by. */
typealias J<T> = kotlinx.coroutines.Deferred<T>

typealias D_2 = kotlinx.coroutines.CoroutineScope
