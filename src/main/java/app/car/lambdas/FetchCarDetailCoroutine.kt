/*
 * Coroutine body that reads the stored capabilities for carId and hands them to callback,
 * returning Unit without suspending. invoke builds a fresh instance bound to the given
 * continuation and runs the body at once, so the read happens on the caller's thread.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.car.lambdas

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda

@Suppress("UNCHECKED_CAST")
internal class FetchCarDetailCoroutine(
    val callback: ((Any?) -> Any?)?,
    val owner: RemoteRepository,
    val carId: Long,
    continuation: Continuation<Any?>?,
) : SuspendLambda(2, continuation), (Any?, Any?) -> Any? {
    override fun invokeSuspend(result: Result<Any?>): Any? {
        // With a null callback the read still runs, but its result is dropped.
        callback?.invoke(owner.database.getCarCapabilitiesDao().get(carId))
        return Unit
    }

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
        FetchCarDetailCoroutine(callback, owner, carId, completion as Continuation<Any?>) as Continuation<Unit>

    override fun invoke(p1: Any?, p2: Any?): Any? =
        (create(p1, p2 as Continuation<*>) as FetchCarDetailCoroutine).invokeSuspend(Result.success(Unit))
}
