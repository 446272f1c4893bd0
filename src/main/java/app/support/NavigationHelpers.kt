/*
 * Navigation and display helpers: find a graph's innermost start destination, build a Koin module,
 * and turn a TriState into text.
 */
package app.support

import android.text.SpannableString

import androidx.navigation.NavDestination
import androidx.navigation.NavGraph

import app.state.TriState

import org.koin.core.module.Module

/**
 * Descends through nested graphs' start destinations until it reaches a node that is not a graph.
 * The !! throws if the top start id is missing, and a missing nested start ends the walk at that
 * graph.
 */
fun NavGraph.findStartDestination(): NavDestination =
    generateSequence(
        findNode(startDestination)!!,
    ) { (it as? NavGraph)?.let { graph -> graph.findNode(graph.startDestination) } }.last()

fun createModule(moduleDeclaration: Module.() -> Unit): Module =
    Module(false).apply(moduleDeclaration)

/**
 * TRUE shows "1" and FALSE shows "0". UNKNOWN shows the span passed in unchanged.
 */
fun TriState.toDisplayText(unknownText: SpannableString): CharSequence =
    when (this) {
        TriState.TRUE -> "1"
        TriState.FALSE -> "0"
        TriState.UNKNOWN -> unknownText
    }
