package args

import android.os.Bundle
import androidx.navigation.NavArgs
import androidx.navigation.NavArgsLazy
import kotlin.reflect.KClass

/** A screen's navigation arguments read on first use (navArgs()) from the bundle [argumentProducer] gives. */
fun <A : NavArgs> ArgumentsLazy(navArgsClass: KClass<A>, argumentProducer: () -> Any): NavArgsLazy<A> =
    NavArgsLazy(navArgsClass) { argumentProducer() as Bundle }
