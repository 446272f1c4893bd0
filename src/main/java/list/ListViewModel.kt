package list

import androidx.lifecycle.MutableLiveData
import app.ui.base.BaseViewModel
import app.ui.event.Event

/**
 * The about screen's view model as its list binding (ContentListBinding) reads it: the menu items,
 * the further items below them, and the header's click.
 */
open class ListViewModel : BaseViewModel() {
    @JvmField
    val items = MutableLiveData<List<Any>>()

    @JvmField
    val otherItems = MutableLiveData<List<Any>>()

    @JvmField
    val clickEvent = Event<Any?>()
}
