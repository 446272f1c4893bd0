/*
 * Returns either the fragment's arguments or the fragment itself, chosen by kind, each time it is
 * invoked.
 */
package app.puk.callbacks

import androidx.fragment.app.Fragment

class FragmentArgumentsProvider(
    private val fragment: Fragment,
    private val kind: Int,
) : Function0<Any> {
    override fun invoke(): Any {
        return when (kind) {
            // These kinds need arguments, so null arguments throw IllegalStateException rather
            // than returning null.
            4, 6, 8, 11, 13, 15, 19 -> fragment.arguments
                ?: throw IllegalStateException("Fragment $fragment has null arguments")
            else -> fragment
        }
    }
}
