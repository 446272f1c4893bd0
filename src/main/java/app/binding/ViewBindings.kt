package app.binding

import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prirotor.app.R
import app.auth.AuthorizationProvider
import app.callbacks.SpinnerItemListener
import app.format.listsEqual
import app.logging.AppLogger
import app.ui.cars.CarActionAdapter
import app.ui.cars.CarMixedAdapter
import app.ui.cars.DropdownStyle
import app.ui.cars.PlaceListAdapter
import app.ui.cars.ReservationItemAdapter
import app.ui.cars.ReservationListAdapter
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.Glide
import image.glide.AppRequestManager

object ViewBindings {

    /**
     * Binds a [RecyclerView] to a list of car-related items ([CarMixedAdapter]).
     *
     * Initializes [RecyclerView.LayoutManager] if missing and applies [items]
     * to an existing [CarMixedAdapter] or creates a new one.
     *
     * @param view The [RecyclerView] to bind to.
     * @param items List of items to display (may be null).
     */
    @JvmStatic
    fun bindSimpleList(
        view: RecyclerView,
        items: List<Any>?
    ) {
        // A missing layout manager gets a vertical LinearLayoutManager. An existing one is kept as
        // it is.
        if (view.layoutManager == null) {
            view.layoutManager = LinearLayoutManager(view.context)
        }
        // Any adapter of another type, or none, is replaced by a new CarMixedAdapter holding
        // items.
        when (view.adapter) {
            !is CarMixedAdapter -> {
                view.adapter = CarMixedAdapter().apply {
                    this.items = items as List<app.ui.edit.WeakViewState>?
                }
            }

            is CarMixedAdapter -> {
                (view.adapter as? CarMixedAdapter)?.apply {
                    // Here every call triggers a full refresh, with no check for an equal list.
                    this.items = items as List<app.ui.edit.WeakViewState>?
                    notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Binds a [RecyclerView] to a list of car action items ([CarActionAdapter]).
     *
     * Ensures that a [CarActionAdapter] is assigned with either the provided [dropdownStyle]
     * or a default style if none is specified. If the adapter already exists but
     * its mode differs from the requested style, a new adapter is created.
     *
     * If [items] equal the adapter's current [CarActionAdapter.items], no update is performed.
     * Otherwise, the adapter’s [CarActionAdapter.items] are updated and
     * [CarActionAdapter.notifyDataSetChanged] is called.
     *
     * Optionally scrolls to the last item if [scrollToLast] is true.
     *
     * @param view The [RecyclerView] to bind to.
     * @param items List of items to display (may be null).
     * @param scrollToLast If true, the view will scroll to the last item.
     * @param dropdownStyle Defines the dropdown display style (defaults to [DropdownStyle.Popup]).
     */
    @JvmStatic
    fun bindStyledList(
        view: RecyclerView,
        items: List<Any>?,
        scrollToLast: Boolean?,
        dropdownStyle: DropdownStyle?
    ) {
        if (view.layoutManager == null) {
            view.layoutManager = LinearLayoutManager(view.context)
        }
        val mode = dropdownStyle ?: DropdownStyle.Popup
        val adapter = view.adapter as? CarActionAdapter
        // A null adapter, a different adapter type or a different mode all compare unequal here,
        // so each of them gets a new CarActionAdapter.
        if (adapter?.mode != mode) {
            view.adapter = CarActionAdapter(items as MutableList<app.ui.menu.ItemState>?, mode)
        } else {
            (view.adapter as? CarActionAdapter)?.apply {
                // This return leaves bindStyledList entirely, so an unchanged list also skips the
                // scroll-to-last below.
                if (items.listsEqual(this.items)) return
                this.items = items as MutableList<app.ui.menu.ItemState>?
                notifyDataSetChanged()
            }
        }

        // Elvis binds tighter than &&, so a null scrollToLast counts as false and a null list
        // never scrolls.
        if (scrollToLast ?: false && items != null) {
            // Posting to the main looper delays the scroll to a later message, after the adapter
            // change above is applied.
            Handler(Looper.getMainLooper()).post(
                ScrollToLastRunnable(view, items, 2)
            )
        }
    }

    /**
     * Binds a [RecyclerView] to a list of scrollable items ([PlaceListAdapter]).
     *
     * Ensures a [LinearLayoutManager] is set and applies [items]
     * either to an existing [PlaceListAdapter] or a new one.
     *
     * @param view The [RecyclerView] to bind to.
     * @param items List of items to display (may be null).
     */
    @JvmStatic
    fun bindScrollableList(
        view: RecyclerView,
        items: List<Any>?
    ) {
        if (view.layoutManager == null) {
            view.layoutManager = LinearLayoutManager(view.context)
        }
        when (view.adapter) {
            !is PlaceListAdapter -> {
                view.adapter = PlaceListAdapter().apply {
                    this.items = items as List<app.ui.menu.ItemState>?
                }
            }

            is PlaceListAdapter -> {
                (view.adapter as? PlaceListAdapter)?.apply {
                    // An equal list returns early, so no refresh happens.
                    if (items.listsEqual(this.items)) return
                    this.items = items as List<app.ui.menu.ItemState>?
                    notifyDataSetChanged()
                }
            }
        }

        if (false ?: false && items != null) {
            Handler(Looper.getMainLooper()).post(
                ScrollToLastRunnable(view, items, 1)
            )
        }
    }

    /**
     * Binds a [RecyclerView] to a list of reservation-related items ([ReservationItemAdapter]).
     *
     * Initializes [RecyclerView.LayoutManager] if not present.
     * If the current adapter is not a [ReservationItemAdapter], a new one is created.
     * Otherwise, the adapter’s data set is refreshed.
     *
     * @param view The [RecyclerView] to bind to.
     * @param items List of items to display (may be null).
     */
    @JvmStatic
    fun bindVariantList(view: RecyclerView, items: List<Any>?) {
        if (view.layoutManager == null) {
            view.layoutManager = LinearLayoutManager(view.context)
        }
        when (view.adapter) {
            !is ReservationItemAdapter -> {
                view.adapter = ReservationItemAdapter().apply {
                    this.items = items as List<com.prirotor.app.entity.reservation.ReservationItem>?
                }
            }

            is ReservationItemAdapter -> {
                (view.adapter as? ReservationItemAdapter)?.apply {
                    // A full refresh runs on every call, even when the list is unchanged.
                    this.items = items as List<com.prirotor.app.entity.reservation.ReservationItem>?
                    notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Binds a [RecyclerView] to a list of reservation-related items ([ReservationListAdapter]).
     *
     * Guarantees the presence of a [LinearLayoutManager], ensures adapter existence,
     * and updates the current [ReservationListAdapter] if needed.
     *
     * @param view The [RecyclerView] to bind to.
     * @param items List of items to display (may be null).
     */
    @JvmStatic
    fun bindListAdapter(
        view: RecyclerView,
        items: List<Any>?
    ) {
        if (view.layoutManager == null) {
            view.layoutManager = LinearLayoutManager(view.context)
        }
        when (view.adapter) {
            !is ReservationListAdapter -> {
                view.adapter = ReservationListAdapter().apply {
                    this.items = items as List<app.ui.edit.CardState>?
                }
            }

            is ReservationListAdapter -> {
                (view.adapter as? ReservationListAdapter)?.apply {
                    // A full refresh runs on every call, even when the list is unchanged.
                    this.items = items as List<app.ui.edit.CardState>?
                    notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Loads an image into a [AppCompatImageView] view with optional placeholder, error drawable, and authorization headers.
     *
     * Adds an "Authorization" header if [AuthorizationProvider.authorizationHeader] is set.
     *
     * @param view The [AppCompatImageView] view to load into.
     * @param imageUrl The image URL (may be null to only set placeholders).
     * @param placeholder Optional drawable resource for placeholder/error.
     * @param scaleType If true, the image is center-cropped.
     */
    @JvmStatic
    fun loadImage(
        view: AppCompatImageView,
        imageUrl: String?,
        placeholder: Int?,
        scaleType: Boolean?
    ) {
        // One resolved drawable serves as both placeholder and error image. A null resource leaves
        // both null.
        val placeholderDrawable = placeholder?.let { resource ->
            AppCompatResources.getDrawable(view.context, resource)
        }

        // Headers are built only when there is a URL to request. Without one, only the placeholder
        // drawable is loaded.
        if (imageUrl != null) {
            val headerBuilder =
                LazyHeaders.Builder().apply {
                    // With no authorization header, the builder is left untouched and no
                    // Authorization entry is added.
                    val authValue =
                        AuthorizationProvider.authorizationHeader ?: return@apply
                    addHeader("Authorization", authValue)
                }

            val imageOption = GlideUrl(
                imageUrl, headerBuilder.build()
            )
            (Glide.with(view.context) as AppRequestManager)
                .`as`(Drawable::class.java)
                .load(imageOption)
                .dontTransition()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .skipMemoryCache(false)
                .withPlaceholder(placeholderDrawable)
                .error(placeholderDrawable)
                .let { request ->
                    when (scaleType ?: false) {
                        true -> request.transform(CenterCrop())
                        else -> request
                    }
                }
                .into(view)
        } else {
            (Glide.with(view.context) as AppRequestManager)
                .`as`(Drawable::class.java)
                .load(placeholderDrawable)
                .withPlaceholder(placeholderDrawable)
                .error(placeholderDrawable)
                .dontTransition()
                .into(view)
        }
    }

    /**
     * Fills the text view's dropdown from data and shows the item at spinnerSelection when that
     * index is below the list size. A null list clears the adapter and the listener.
     */
    @JvmStatic
    fun bindSpinnerItems(
        view: AutoCompleteTextView,
        data: ArrayList<CharSequence>?,
        spinnerSelection: Int?,
        itemListener: SpinnerItemListener?
    ) {
        AppLogger.debug(
            "bindSpinnerItemsToTextView - view: $view, data: $data, spinnerSelection: $spinnerSelection, itemListener: $itemListener"
        )
        data?.apply {
            view.setAdapter(
                ArrayAdapter(
                    view.context,
                    R.layout.list_item_spinner_text_view,
                    this
                )
            )
            // The wrapper is installed even when itemListener is null.
            view.setOnItemClickListener(SpinnerItemClickListener(itemListener))
            if (spinnerSelection != null) {
                // Only the upper bound is checked. With three items, selection 3 is skipped. A
                // negative selection reaches get(), which throws, and the catch below logs it.
                if (size > spinnerSelection) {
                    try {
                        // Passing false sets the text without running the dropdown filter.
                        view.setText(
                            get(spinnerSelection),
                            false
                        )
                    } catch (exception: Throwable) {
                        AppLogger.warn(
                            exception,
                            "Failed to pre-select TextView spinner items"
                        )
                    }
                }
            }
        }
        // A null list removes both the adapter and the click listener, so no earlier list or
        // callback stays attached.
        if (data == null) {
            view.setAdapter(null as ArrayAdapter<CharSequence>?)
            view.setOnItemClickListener(null)
        }
    }
}
