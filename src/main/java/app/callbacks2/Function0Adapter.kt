/*
 * Wraps a PermissionProvider as a FunctionAdapter, so two adapters compare equal and hash alike
 * exactly when their wrapped providers are equal.
 */
package app.callbacks2

import kotlin.jvm.internal.FunctionAdapter

class Function0Adapter(
    private val function: PermissionProvider
) : FunctionAdapter {

    override fun equals(other: Any?): Boolean {
        return other is Function0Adapter && other is FunctionAdapter &&
                function == other.getFunctionDelegate()
    }

    override fun hashCode(): Int {
        return function.hashCode()
    }

    override fun getFunctionDelegate(): Function<*> = function
}
