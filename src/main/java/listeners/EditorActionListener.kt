package listeners

import android.view.KeyEvent
import android.widget.TextView
import androidx.lifecycle.MutableLiveData

/** The keyboard's action key of a search field: its action id goes into [action]. */
class EditorActionListener(private val action: MutableLiveData<Any?>?) : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (action == null) return false
        action.value = actionId
        return true
    }
}
