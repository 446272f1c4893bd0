package app.binding

import android.view.View
import android.widget.AdapterView
import app.callbacks.SpinnerItemListener

/** Passes the position of a dropdown entry clicked to [listener], when there is one. */
class SpinnerItemClickListener(private val listener: SpinnerItemListener?) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        listener?.onItemSelected(position)
    }
}
