/*
 * Registers the application object as a root-scope singleton in a Koin module by calling Koin's
 * internal definition API directly, which is why visibility checks are suppressed and the opt-in
 * is declared. The instance is applied to a Module like a module-declaration lambda. When kind is
 * 0, the app is registered under Application, with Context added as a secondary type and mapping.
 * Any other kind registers it under Context only. Both branches index the factory and queue it for
 * eager creation when the module asks for that.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)

package app.di3

import android.app.Application
import android.content.Context
import com.prirotor.app.app.PrirotorApp
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.definition.KoinDefinition
import org.koin.core.definition.indexKey
import org.koin.core.instance.SingleInstanceFactory
import org.koin.core.module.Module
import org.koin.core.parameter.ParametersHolder
import org.koin.core.registry.ScopeRegistry
import org.koin.core.scope.Scope

class AppModule (
    app: PrirotorApp,
    val kind: Int,
) : Function1<Module, Unit> {

    val app: Context = app

    override fun invoke(module: Module) {
        when (kind) {
            0-> {
                // Ignores scope and parameters, so each call yields the same captured app.
                val bean = {
                        scope: Scope,
                        params: ParametersHolder,
                    -> (app as Application)
                }

                val singletonKind: Kind = Kind.Singleton


                val definition1 =
                    BeanDefinition(ScopeRegistry.rootScopeQualifier, Application::class, null, bean, singletonKind, emptyList())
                val factory1 = SingleInstanceFactory(definition1)

                val local = module
                local.indexPrimaryType(factory1)

                if (local._createdAtStart) {
                    local.prepareForCreationAtStart(factory1)
                }
                // The application singleton is also bound as Context
                val singlePrimary = KoinDefinition(local, factory1)
                val kClass = (Context::class)
                val compose = definition1.secondaryTypes

                // Reassigns the list with Context appended instead of mutating it, which records
                // Context as an extra type of this definition.
                definition1.secondaryTypes = compose + kClass

                // Writing this key straight into mappings makes a root-scope Context lookup with
                // no qualifier resolve to factory1, the same single instance that serves
                // Application.
                val mapping = indexKey(
                    Context::class,
                    null,
                    ScopeRegistry.rootScopeQualifier
                )

                val map = (local).mappings
                map[mapping] = factory1

            }else -> {
                val bean = {
                        scope: Scope,
                        params: ParametersHolder,
                    -> app
                }

                val singletonKind: Kind = Kind.Singleton


                val definition =
                    BeanDefinition(ScopeRegistry.rootScopeQualifier, Context::class, null, bean, singletonKind, emptyList())
                val factory = SingleInstanceFactory(definition)

                val local = module
                local.indexPrimaryType(factory)

                if (local._createdAtStart) {
                    local.prepareForCreationAtStart(factory)
                }
            }

        }

    }

}
