package app.ui.base

/** A screen that handles the back press itself (e.g. with a confirm dialog); true when it consumed it. */
interface InspectDialogCallbacks {
    fun onBackPressed(): Boolean
}
