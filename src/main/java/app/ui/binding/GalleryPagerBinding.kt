/*
 * Keeps a ViewPager2 of image URLs in step with the gallery held in the view model's
 * ObservableField. Setting the view model marks bit 0x2, a change in the observed field marks 0x1
 * through onFieldChange, and invalidateAll marks 0x4. executeBindings reads the URLs under any of
 * these bits. On the first pass it installs an ImageUrlListAdapter, hooks up the page indicator
 * and jumps to the last page; later passes only swap the list into the existing adapter.
 */
package app.ui.binding

import android.util.Log
import android.util.SparseIntArray
import android.view.View
import androidx.databinding.ObservableField
import androidx.viewpager2.widget.ViewPager2
import app.format.findDescendantById
import app.ui.cars.ImageUrlListAdapter
import com.prirotor.app.R
import com.prirotor.app.entity.gallery.GalleryModel
import it.xabaras.android.viewpagerindicator.widget.ViewPagerIndicator2

class GalleryPagerBinding(
  bindingComponent: Any?,
  root: View?,
  pager: ViewPager2,
) : BaseGalleryPagerBinding(bindingComponent, root, pager) {

  @JvmField var dirtyFlags: Long = 0

  override fun onViewModelSet() {
    synchronized(this) {
      dirtyFlags = dirtyFlags or 0X2L
    }
    notifyPropertyChanged(0)
    requestRebind()
  }

  override fun setVariable(variableId: Int, value: Any?): Boolean = false

  override fun executeBindings() {
    var dirtyFlags: Long
    synchronized(this) {
      dirtyFlags = this.dirtyFlags
      this.dirtyFlags = 0
    }
    val viewModel = viewModel
    // Only bits 0x1 to 0x4 matter here; invalidateAll() sets 0x4, so the first pass always binds.
    dirtyFlags = dirtyFlags and 0X7L
    var images: List<String>? = null
    if (dirtyFlags != 0L) {
      val holder = viewModel?.gallery
      // Registers the gallery field under local id 0, the id onFieldChange checks, so later
      // changes to it come back as bit 0x1.
      updateRegistration(0, holder)
      val gallery = holder?.get()
      images = gallery?.imageUrls
    }
    if (dirtyFlags and 0X7L != 0L) {
      val v = pager
      val st = v.adapter
      if (st !is ImageUrlListAdapter) {
        val adapter = ImageUrlListAdapter()
        adapter.items = images
        v.adapter = adapter
        val indicator = v.findDescendantById(R.id.hfill) as ViewPagerIndicator2?
        if (indicator != null) {
          if (v.adapter == null) {
            throw IllegalStateException("ViewPager has no adapter set.")
          }
          // Attach the indicator to the pager by hand: page callback, adapter observer, orientation.
          try {
            indicator.a = v
            val callback = indicator.g
            v.registerOnPageChangeCallback(callback)
            indicator.a?.adapter?.registerAdapterDataObserver(C6.a_2(indicator))
            indicator.a?.let {
              indicator.setOrientation(if (it.orientation == ViewPager2.ORIENTATION_VERTICAL) 1 else 0)
              indicator.a()
            }
          } catch (e: Exception) {
            Log.e(ViewPagerIndicator2::class.java.simpleName, ViewPagerIndicator2.b(e))
          }
        }
        // Opens on the last image: 5 URLs give index 4, while an empty or null list gives -1.
        v.setCurrentItem((images?.size ?: 0) - 1, false)
      } else {
        (v.adapter as? ImageUrlListAdapter)?.apply {
          items = images
          notifyDataSetChanged()
        }
      }
    }
  }

  override fun hasPendingBindings(): Boolean {
    synchronized(this) {
      if (dirtyFlags != 0L) {
        return true
      }
    }
    return false
  }

  override fun invalidateAll() {
    synchronized(this) {
      dirtyFlags = 0X4
    }
    requestRebind()
  }

  /**
   * Only field id 0 from the gallery field (local id 0) marks bit 0x1 and returns true. Other ids
   * are declined.
   */
  override fun onFieldChange(localFieldId: Int, o: Any?, fieldId: Int): Boolean {
    return when (localFieldId) {
      0 -> {
        o as ObservableField<*>?
        if (fieldId == 0) {
          synchronized(this) {
            dirtyFlags = dirtyFlags or 0X1L
          }
          true
        } else {
          false
        }
      }
      else -> false
    }
  }

  companion object {

    /**
     * Maps R.id.empty to index 2 and R.id.hfill to 3. hfill is also the id searched for to find
     * the indicator.
     */
    @JvmField
    val sViewsWithIds = SparseIntArray().apply {
      put(R.id.empty, 2)
      put(R.id.hfill, 3)
    }
  }
}
