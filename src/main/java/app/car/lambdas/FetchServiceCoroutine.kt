/*
 * Coroutine body that loads every stored car and passes the list to callback, returning Unit
 * without suspending. invoke makes a new instance for the given continuation and runs the body
 * directly; create ignores its value argument.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.car.lambdas

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda

@Suppress("UNCHECKED_CAST")
internal class FetchServiceCoroutine(
    val callback: ((Any?) -> Unit)?,
    val owner: RemoteRepository,
    continuation: Continuation<Any?>?,
) : SuspendLambda(2, continuation), (Any?, Any?) -> Any? {
    override fun invokeSuspend(result: Result<Any?>): Any? {
        callback?.invoke(owner.database.getCarDao().getAll())
        return Unit
    }

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
        FetchServiceCoroutine(callback, owner, completion as Continuation<Any?>) as Continuation<Unit>

    override fun invoke(p1: Any?, p2: Any?): Any? =
        (create(p1, p2 as Continuation<*>) as FetchServiceCoroutine).invokeSuspend(Result.success(Unit))
}
