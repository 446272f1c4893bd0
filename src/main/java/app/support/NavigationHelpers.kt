package app.support

import android.text.SpannableString

import I7.a_2

import q0.I
import q0.L_2
import q0.c_2

import state.TriState

/**
 * Follows the chain from the seed until the step returns null, then returns the last non-null
 * element.
 */
fun L_2.findStartDestination(): I =
    generateSequence(
        m(l, true),
        c_2.j,
    ).last()

fun createModule(moduleDeclaration: a_2.() -> Unit): a_2 =
    a_2(false).apply(moduleDeclaration)

fun TriState.toDisplayText(unknownText: SpannableString): CharSequence =
    when (this) {
        TriState.YES -> "1"
        TriState.NO -> "0"
        TriState.UNKNOWN -> unknownText
    }
