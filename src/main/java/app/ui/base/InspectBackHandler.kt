package app.ui.base

/** A screen that handles the toolbar's up action itself; true when it consumed it. */
interface InspectBackHandler {
    fun onNavigateUp(): Boolean
}
