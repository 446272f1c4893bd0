package app.callbacks

import android.view.View

/** Data binding's generated OnClickListener: forwards a view's click to its binding with the view's source id. */
class ClickListener(private val handler: ClickHandler, private val sourceId: Int) : View.OnClickListener {
    override fun onClick(v: View?) = handler.handleCallback(sourceId)
}
