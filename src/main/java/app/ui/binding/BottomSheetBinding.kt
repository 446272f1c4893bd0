/*
 * Binds a bottom sheet's views to a dashboard view model, a car profile, a list of trip items, a
 * title flag, a subtitle, a loading flag and a scroll position. Each setter stores its value and
 * ORs one bit into mDirtyFlags under the object lock. e() then takes and clears those bits in one
 * locked step and refreshes only the views whose bits are set. k() sets bit 0x100, which every
 * mask in e() includes, so the pass after it binds everything and also does the one-time wiring.
 * Clicks on the action button and on the title come back through handleCallback.
 */
package app.ui.binding

import android.os.Handler
import android.os.Looper
import android.util.SparseIntArray
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import app.adapters.BindingAdapters
import app.trips.TripItem
import app.binding.ScrollToLastRunnable
import app.callbacks.ClickHandler
import app.callbacks.ClickListener
import app.car.db.VehicleProfile
import app.carinfo.DashboardViewModel
import app.diff.DiffItem
import app.format.findChildByClass
import app.format.findCoordinatorParent
import app.format.listsEqual
import app.callbacks.ItemHandler
import app.recycler.SpacingDecoration
import app.scroll.ListSmoothScroller
import app.ui.cars.MixedListAdapter
import com.google.android.material.appbar.AppBarLayout
import com.prirotor.app.R
import com.prirotor.app.util.view.BottomSheetRecyclerView
import androidx.databinding.adapters.TextViewBindingAdapter

class BottomSheetBinding private constructor(
  root: View,
  bindings: Array<Any?>,
) : BaseBottomSheetBinding(
  null,
  root,
  bindings[2] as ImageView?,
  bindings[4] as BottomSheetRecyclerView?,
  bindings[3] as ImageButton?,
  bindings[0] as ConstraintLayout?,
  bindings[5] as TextView?,
  bindings[7] as LoadingBinding?,
  bindings[6] as FrameLayout?,
  bindings[1] as TextView?,
), ClickHandler {

  /**
   * Bits: 0x1 loadingLayout change, 0x2 hasTitle, 0x4 position, 0x8 viewModel, 0x10 items, 0x20
   * subtitle, 0x40 loading, 0x80 car, 0x100 full bind from k(). During e() it adds 0x800 or 0x1000
   * for hasTitle true or false, and 0x200 or 0x400 for items non-null or null. The start value -1
   * has every bit set until k() in init replaces it with 0x100.
   */
  var mDirtyFlags: Long = -1L

  val mCallback1: ClickListener

  val mCallback2: ClickListener

  constructor(root: View) : this(
    root,
    W.p.m(root, 9,
      sIncludes, sViewsWithIds))

  init {
    icon.setTag(null)
    recyclerView.setTag(null)
    actionButton.setTag(null)
    container.setTag(null)
    subtitleText.setTag(null)
    val included: W.p? = loadingLayout
    if (included != null) {
      included.j = this
    }
    loadingFrame.setTag(null)
    titleText.setTag(null)
    s(root)

    // Id 2 goes with the action button and id 1 with the title text, as e() attaches them;
    // handleCallback switches on these same numbers.
    mCallback1 = ClickListener(this, 2)
    mCallback2 = ClickListener(this, 1)

    // k() comes after both listeners are assigned, because the 0x100 bit it sets is the only one
    // under which e() attaches them.
    k()
  }

  /**
   * Bit 0x4 reaches only the scroll step in e(). Every setter below follows the same pattern:
   * store the value, mark a bit, then call d with an id and then p.
   */
  override fun setPosition(position: Int) {
    this.position = position
    synchronized(this) {
      mDirtyFlags = mDirtyFlags or 0X4
    }
    d(18)
    p()
  }

  override fun setLoading(loading: Boolean) {
    this.loading = loading
    synchronized(this) {
      mDirtyFlags = mDirtyFlags or 0X40
    }
    d(24)
    p()
  }

  /**
   * localFieldId is the id given to the ClickListener: 2 for the action button, 1 for the title.
   * With no viewModel set, a click does nothing.
   */
  override fun handleCallback(localFieldId: Int) {
    when (localFieldId) {
      2 -> {
        viewModel?.apply {
          listVisible.e(false)
          openLogbookEvent.k(null)
        }
      }
      1 -> {
        viewModel?.let {
          it.carClickEvent.k(null)
        }
      }
    }
  }

  /**
   * Copying and zeroing the flags in one locked step means a setter running during this pass
   * leaves its bit for the next pass instead of losing it.
   */
  override fun e() {
    var dirtyFlags: Long
    synchronized(this) {
      dirtyFlags = mDirtyFlags
      mDirtyFlags = 0
    }
    val hasTitle = this.hasTitle
    val position = this.position
    val items = this.items
    val subtitle = this.subtitle
    val loading = this.loading
    val car = this.car
    var stringHasTitle: CharSequence? = null
    var flag = false
    var flagItemsNull = false
    var flagItemsEmpty = false
    var flagItemsEmptyHasTitle = false
    // flag is !hasTitle. Adding 0x1000 (no title) or 0x800 (title) lets the item checks below run
    // only in the no-title case.
    if (dirtyFlags and 0X112L != 0L) {
      flag = !hasTitle
      if (dirtyFlags and 0X112L != 0L) {
        if (flag) {
          dirtyFlags = dirtyFlags or 0X1000L
        } else {
          dirtyFlags = dirtyFlags or 0X800L
        }
      }
    }
    if (dirtyFlags and 0X180L != 0L) {
      if (car != null) {
        stringHasTitle = car.name
      }
    }
    if (dirtyFlags and 0X1000L != 0L) {
      flagItemsNull = items == null
      if (dirtyFlags and 0X1000L != 0L) {
        if (flagItemsNull) {
          dirtyFlags = dirtyFlags or 0X400L
        } else {
          dirtyFlags = dirtyFlags or 0X200L
        }
      }
    }
    if (dirtyFlags and 0X200L != 0L) {
      flagItemsEmpty = if (items != null) items.isEmpty() else false
    }
    // After this step, flagItemsEmpty is true only when there is no title and items is null or
    // empty. With a title, 0x1000 is clear and it is false.
    if (dirtyFlags and 0X1000L != 0L) {
      if (flagItemsNull) {
        flagItemsEmpty = true
      }
    } else {
      flagItemsEmpty = false
    }
    if (dirtyFlags and 0X112L != 0L) {
      // Example: hasTitle false with an empty list gives flag true, then 0x1000 and 0x200, then
      // isEmpty true, so the subtitle is shown. hasTitle true gives false and hides it.
      flagItemsEmptyHasTitle = if (!flag) false else flagItemsEmpty
    }
    // Runs only on the full bind from k(). It sets the icon image, the list spacing decoration,
    // both click listeners and the loading layout's fixed options.
    if (dirtyFlags and 0X100L != 0L) {
      BindingAdapters.setImage(icon, 2131165409,
        2131034146)
      val t = recyclerView
      val color = W.p.h(t, 2131034256)
      val dimension = t.resources.getDimension(2131099816)
      val dimension1 = t.resources.getDimension(2131100488)
      t.addItemDecoration(
        SpacingDecoration(color,
          Math.round(dimension),
          Math.round(dimension1),
          false), -1)
      actionButton.setOnClickListener(mCallback1)
      BindingAdapters.setImage(actionButton, 2131165383,
        null)
      loadingLayout.setTransparent(false)
      loadingLayout.setShowProgress(true)
      titleText.setOnClickListener(mCallback2)
    }
    if (dirtyFlags and 0X102L != 0L) {
      // recyclerView follows !hasTitle and loadingFrame follows hasTitle, so the two always get
      // opposite values.
      BindingAdapters.setVisibleOrInvisible(recyclerView, flag)
      BindingAdapters.setVisibleOrGone(loadingFrame, hasTitle)
    }
    if (dirtyFlags and 0X110L != 0L) {
      // Labelled block: return@bindItems leaves only this items step, so the position, loading and
      // text steps below still run.
      run bindItems@{
        val adapter = recyclerView
        val pagingAdapter = items
        if (adapter.layoutManager == null) {
          adapter.layoutManager = LinearLayoutManager(adapter.context)
        }
        val scrollToEnd: Boolean
        val fragmentStatePagerAdapter = adapter.adapter
        // On the first bind, or when another adapter type is set, a fresh MixedListAdapter gets
        // the items and a touch handler, and the list scrolls to its end.
        if (fragmentStatePagerAdapter !is MixedListAdapter) {
          val listAdapter = MixedListAdapter()
          listAdapter.items = pagingAdapter
          adapter.adapter = listAdapter
          adapter.addOnItemTouchListener(ItemHandler(adapter))
          scrollToEnd = true
        } else {
          val listAdapter = adapter.adapter as? MixedListAdapter
          if (listAdapter != null) {
            // Same list as before: nothing to rebind or scroll.
            if (pagingAdapter.listsEqual(listAdapter.items)) {
              return@bindItems
            }
            val current = listAdapter.items
            // sameItems is true when both lists are null, or when both have the same size and each
            // old entry, as a DiffItem, isSameAs the new one at its index. An old entry that is
            // not a DiffItem counts as different. Example: 3 old items and 4 new ones differ in
            // size, so scrollToEnd is true.
            val sameItems = if (pagingAdapter == null) {
              current == null
            } else {
              current != null && pagingAdapter.size == current.size &&
                pagingAdapter.withIndex().all { (index, item) ->
                  (current[index] as? DiffItem)?.isSameAs(item) == true
                }
            }
            scrollToEnd = !sameItems
            listAdapter.items = pagingAdapter
            listAdapter.notifyDataSetChanged()
          } else {
            scrollToEnd = false
          }
        }
        // Posting to the main looper runs the scroll after this pass returns. Nothing is posted
        // for a null list.
        if (scrollToEnd && pagingAdapter != null) {
          Handler(Looper.getMainLooper()).post(
            ScrollToLastRunnable(adapter, pagingAdapter, 0))
        }
      }
    }
    if (dirtyFlags and 0X104L != 0L) {
      val itemRecyclerView = recyclerView
      // smoothScroll is fixed at false, so shouldSmoothScroll is false: the app bar change is not
      // animated and scrollToPosition is used.
      val smoothScroll: Boolean? = false
      val item = position
      // A negative position skips this step. The AppBarLayout found under the CoordinatorLayout
      // from findCoordinatorParent expands only for position 0 and collapses for any later one. If
      // either is missing, the chain does nothing.
      if (item >= 0) {
        val shouldSmoothScroll = smoothScroll != false
        (itemRecyclerView.findCoordinatorParent() as CoordinatorLayout?)
          ?.let { it.findChildByClass(AppBarLayout::class.java) as AppBarLayout? }
          ?.setExpanded(item <= 0, shouldSmoothScroll)
        if (shouldSmoothScroll) {
          val mScroller = ListSmoothScroller(itemRecyclerView.context).apply {
            targetPosition = item
          }
          itemRecyclerView.layoutManager?.startSmoothScroll(mScroller)
        } else {
          itemRecyclerView.layoutManager?.scrollToPosition(item)
        }
      }
    }
    if (dirtyFlags and 0X140L != 0L) {
      BindingAdapters.setVisibleOrGone(container, loading)
    }
    if (dirtyFlags and 0X120L != 0L) {
      TextViewBindingAdapter.setText(subtitleText, subtitle)
    }
    if (dirtyFlags and 0X112L != 0L) {
      BindingAdapters.setVisibleOrGone(subtitleText, flagItemsEmptyHasTitle)
    }
    if (dirtyFlags and 0X180L != 0L) {
      // The title is the car's name; with no car it is set to null.
      TextViewBindingAdapter.setText(titleText, stringHasTitle)
    }
    // Called on every pass, whichever bits were set.
    loadingLayout.f()
  }

  /**
   * Pending work counts both this binding's own bits and whatever loadingLayout.i() returns.
   */
  override fun i(): Boolean {
    synchronized(this) {
      if (mDirtyFlags != 0L) {
        return true
      }
    }
    if (loadingLayout.i()) {
      return true
    }
    return false
  }

  /**
   * Assigns rather than ORs: pending bits are replaced by 0x100, which every mask in e() includes,
   * so no step is skipped. The included loading binding then gets the same call.
   */
  override fun k() {
    synchronized(this) {
      mDirtyFlags = 0X100
    }
    loadingLayout.k()
    p()
  }

  /**
   * Only a change with fieldId 0 from the included loading binding (local id 0) marks bit 0x1 and
   * returns true. Anything else returns false.
   */
  override fun n(localFieldId: Int, fieldId: Int, o: Any?): Boolean {
    return when (localFieldId) {
      0 -> {
        o as LoadingBinding?
        if (fieldId == 0) {
          synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0X1L
          }
          true
        } else {
          false
        }
      }
      else -> false
    }
  }

  /**
   * The lifecycle owner is also passed on to the included loading binding.
   */
  override fun r(lifecycleOwner: LifecycleOwner?) {
    super.r(lifecycleOwner)
    loadingLayout.r(lifecycleOwner)
  }

  override fun setCar(car: VehicleProfile?) {
    this.car = car
    synchronized(this) {
      mDirtyFlags = mDirtyFlags or 0X80
    }
    d(3)
    p()
  }

  override fun setSubtitle(subtitle: String?) {
    this.subtitle = subtitle
    synchronized(this) {
      mDirtyFlags = mDirtyFlags or 0X20
    }
    d(5)
    p()
  }

  /**
   * No step in e() tests 0x8. handleCallback reads viewModel when a click arrives, so a new value
   * takes effect on the next click.
   */
  override fun setViewModel(viewModel: DashboardViewModel?) {
    this.viewModel = viewModel
    synchronized(this) {
      mDirtyFlags = mDirtyFlags or 0X8
    }
    d(10)
    p()
  }

  override fun setHasTitle(hasTitle: Boolean) {
    this.hasTitle = hasTitle
    synchronized(this) {
      mDirtyFlags = mDirtyFlags or 0X2
    }
    d(11)
    p()
  }

  override fun setItems(items: List<TripItem>?) {
    this.items = items
    synchronized(this) {
      mDirtyFlags = mDirtyFlags or 0X10
    }
    d(15)
    p()
  }

  companion object {

    /**
     * Positions 6 and 7 here line up with bindings[6] (the FrameLayout) and bindings[7] (the
     * LoadingBinding) in the primary constructor.
     */
    @JvmField
    val sIncludes =
      N4.c_2(9).also {
        it.p(6,
          arrayOf("loading"),
          intArrayOf(7),
          intArrayOf(2131492939))
      }

    /**
     * Index 8 is not cast in the primary constructor, so the R.id.log view gets no field in this
     * class.
     */
    @JvmField
    val sViewsWithIds = SparseIntArray().apply {
      put(R.id.log, 8)
    }
  }
}
