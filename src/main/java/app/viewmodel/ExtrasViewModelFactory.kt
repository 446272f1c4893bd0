/*
 * Extends KoinParams so that a request for N_2 is answered from the stored extras through P_2.d,
 * while every other class falls back to the base lookup. The initial values are a new list copied
 * from the optional params supplier; a null supplier or a null result starts empty.
 */
package app.viewmodel

import androidx.lifecycle.N_2
import androidx.lifecycle.P_2
import app.di.KoinParams
import app.extras.MutableViewModelExtras
import app.extras.ViewModelExtras
import kotlin.reflect.KClass

class ExtrasViewModelFactory(
    extraParams: (() -> KoinParams?)?,
    extras: MutableViewModelExtras,
) : KoinParams(extraParams?.invoke()?.values.orEmpty().toMutableList()) {

    val extras: ViewModelExtras = extras

    @Suppress("UNCHECKED_CAST")
    override fun <T> elementAt(index: Int, clazz: KClass<*>): T {
        // The fallback is a lambda, so the base lookup runs only when the class is not N_2.
        val fallback = { superElementAt<T>(index, clazz) }
        return if (clazz == N_2::class) {
            P_2.d(extras) as T
        } else {
            fallback.invoke()
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T> getOrNull(clazz: KClass<*>): T? {
        // DispatchLambda kind 0 also reaches this base lookup through superGet.
        val fallback = { superGet<T>(clazz) }
        return if (clazz == N_2::class) {
            P_2.d(extras) as T
        } else {
            fallback.invoke()
        }
    }

    // Lets the deferred fallbacks reach the base implementations.
    fun <T> superElementAt(index: Int, clazz: KClass<*>): T = super.elementAt(index, clazz)

    /**
     * The base lookup, for getOrNull's fallback.
     */
    fun <T> superGet(clazz: KClass<*>): T? = super.getOrNull(clazz)
}
