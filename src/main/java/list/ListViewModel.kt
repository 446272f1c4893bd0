package list

import androidx.lifecycle.LiveData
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

    // The streams AboutFragment observes, under the names it reads them by.

    /** The screen's one-shot event: the header's click. */
    val event: LiveData<Any?> get() = clickEvent

    /** The menu items. */
    val content: LiveData<List<Any>> get() = items

    /** The further items. */
    val state: LiveData<List<Any>> get() = otherItems

    /** Nothing on the about screen loads from the server. */
    val loading: LiveData<Boolean> = MutableLiveData(false)
}
