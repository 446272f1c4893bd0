/*
 * Holds the help screen's state: the menu links, the list items built from them and from three
 * fixed contact rows, and the events the screen observes. The constructor seeds the links from a
 * saved MenuLinksState, then starts a remote load and builds the items right away, so saved links
 * can be shown without waiting for the load. saveState wraps the current links in a new
 * MenuLinksState for the next restore.
 */
package app.help

import actions.ItemAction
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.lifecycle.MutableLiveData
import android.os.Parcelable
import app.callbacks2.ApiResponseCallback
import app.format.registerCallback
import app.ui.base.BaseViewModel
import com.prirotor.app.R
import com.prirotor.app.entity.menu.MenuLinkModel
import app.car.lambdas.RemoteRepository
import app.car.lambdas.ServiceCall
import app.ui.event.Event
import app.ui.menu.ItemState
import app.push.PushNotifier
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.auth.DrawableResolver
import app.auth.ResourceText
import app.channels.SetupActionLambda

class HelpViewModel(
    localization: ResourceText,
    resourcesProvider: DrawableResolver,
    repository: RemoteRepository,
    uiState: MenuLinksState
) : BaseViewModel() {
    override fun saveState(): Parcelable? {
        return MenuLinksState(this.menuLinksState.get())
    }

    val localization: ResourceText
    val repository: RemoteRepository

    val loadingState: ObservableBoolean = ObservableBoolean(false)
    val errorEvent: Event<Throwable?> = Event()
    val dialogEvent: Event<String?> = Event()
    val toastEvent: Event<String?> = Event()
    val reviewEvent: Event<Boolean?> = Event()
    val menuItems: MutableLiveData<List<ItemState>> = MutableLiveData()
    val contactItems: MutableLiveData<List<ItemState>> = MutableLiveData()
    /**
     * Null means no links are known, and buildItems then leaves menuItems unposted.
     */
    val menuLinksState: ObservableField<List<MenuLinkModel>?>

    /**
     * localization and repository are assigned first because loadData and buildItems read them.
     * The callback is registered on the field just created, before either of them runs.
     */
    init {
        this.localization = localization
        this.repository = repository
        this.menuLinksState = ObservableField(uiState.menuLinks)
        this.menuLinksState.registerCallback(SetupActionLambda(this, 9))
        loadData()
        buildItems()
    }

    /** Builds the menu link items and the fixed contact items (again when the links change). */
    fun buildItems() {
        // Runs on an IO thread, so results go out through postValue. LiveData allows setValue only
        // on the main thread and would throw here.
        CoroutineScope(Dispatchers.IO).launch {
            val menuLinks = menuLinksState.get()
            // With null links the link rows are skipped but the contact rows are still posted. An
            // empty list posts an empty item list.
            if (menuLinks != null) {
                val items = ArrayList<ItemState>()
                menuLinks.forEachIndexed { _, link ->
                    val name = link.name
                    // Each row passes its own MenuLinkModel to ItemAction, so a click acts on that
                    // link.
                    val action = ItemAction(26, this@HelpViewModel, link)
                    items.add(
                        ItemState(
                            name,
                            action,
                            icon = 2131165419,
                            iconTint = 2131034168,
                            textColor = 2131034168
                        )
                    )
                }
                menuItems.postValue(items)
            }
            val texts = this@HelpViewModel.localization
            val hotlineItem = ItemState(
                texts.getTextResource(R.string.dialog_hotline),
                ContactClickListener(this@HelpViewModel, 0),
                icon = 2131165354,
                textColor = 2131034168
            )
            val contactItem = ItemState(
                texts.getTextResource(2131952146),
                ContactClickListener(this@HelpViewModel, 20),
                icon = 2131165355,
                textColor = 2131034168
            )
            // Three rows: the hotline with kind 0 (tel URI), a row with kind 20 (toastEvent), and
            // the email with kind 1, which ContactClickListener sends to its else branch and so
            // posts the mailto URI.
            contactItems.postValue(
                listOf(
                    hotlineItem,
                    contactItem,
                    ItemState(
                        texts.getTextResource(R.string.dialog_email),
                        ContactClickListener(this@HelpViewModel, 1),
                        icon = 2131165414,
                        iconTint = 2131034168,
                        textColor = 2131034168
                    )
                )
            )
        }
    }

    fun loadData() {
        // Set before the request starts. Nothing in this class sets it back to false.
        this.loadingState.set(true)
        val callback = ApiResponseCallback(this, 3)
        PushNotifier(repository.authorizationProvider, repository.gson).executeWithTokenRefresh(
            null,
            null,
            ServiceCall(repository, 7),
            callback
        )
    }
}
