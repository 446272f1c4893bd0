package app.callbacks

/**
 * Data binding's generated click callback target (generated.callback.OnClickListener.Listener): a
 * binding implements it and learns which of its views, by source id, was clicked.
 */
interface ClickHandler {
    fun handleCallback(sourceId: Int)
}
