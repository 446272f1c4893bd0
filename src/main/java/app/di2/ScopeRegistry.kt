/*
 * Keeps the factory tables for one dependency scope built on Koin. Eager single-instance factories
 * go into a set, and every registered factory is indexed by the key that Koin's indexKey builds
 * from its primary type and scope qualifier. Two registries are equal only when they are the same
 * object or share the random scopeId.
 */
package app.di2

import org.koin.core.definition.indexKey
import org.koin.core.instance.InstanceFactory
import org.koin.core.instance.SingleInstanceFactory
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import java.util.UUID

class ScopeRegistry(val isRoot: Boolean) {
    val scopeId: String = UUID.randomUUID().toString()

    val eagerFactories = HashSet<SingleInstanceFactory<*>>()
    val factoriesByKey = HashMap<String, InstanceFactory<*>>()
    val resolvedKeys = HashSet<Any>()
    val callbacks = ArrayList<Any>()

    fun registerEagerFactory(factory: SingleInstanceFactory<*>) {
        eagerFactories += factory
    }

    fun registerFactory(factory: InstanceFactory<*>) {
        val key = indexKey(factory.beanDefinition.primaryType, null, factory.beanDefinition.scopeQualifier)
        // The map keeps one factory per key, so a later factory with the same primary type and
        // scope qualifier replaces the earlier one. The qualifier argument is always passed as
        // null.
        factoriesByKey[key] = factory
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ScopeRegistry) return false
        return scopeId == other.scopeId
    }

    override fun hashCode(): Int = scopeId.hashCode()
}
