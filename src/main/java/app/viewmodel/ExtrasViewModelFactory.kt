package app.viewmodel

import androidx.lifecycle.N_2
import androidx.lifecycle.P_2
import app.di.KoinParams
import app.extras.MutableViewModelExtras
import app.extras.ViewModelExtras
import app.net.http2.ElementAtLambda
import kotlin.reflect.KClass

class ExtrasViewModelFactory(
    extraParams: (() -> KoinParams?)?,
    extras: MutableViewModelExtras,
) : KoinParams(extraParams?.invoke()?.values.orEmpty().toMutableList()) {

    val extras: ViewModelExtras = extras

    override fun elementAt(index: Int, clazz: KClass<*>): Any? {
        val fallback = ElementAtLambda(this, index, clazz, 2)
        // Requests for N_2 are answered from extras. Every other class goes to the base
        // implementation.
        return if (clazz == N_2::class) {
            P_2.d(extras)
        } else {
            fallback.invoke()
        }
    }

    override fun get(clazz: KClass<*>): Any? {
        val fallback = DispatchLambda(0, this, clazz)
        return if (clazz == N_2::class) {
            P_2.d(extras)
        } else {
            fallback.invoke()
        }
    }

    // Lets the deferred fallbacks reach the base implementations.
    fun superElementAt(index: Int, clazz: KClass<*>): Any? = super.elementAt(index, clazz)

    /**
     * Reached through DispatchLambda kind 0 from get.
     */
    fun superGet(clazz: KClass<*>): Any? = super.get(clazz)
}
