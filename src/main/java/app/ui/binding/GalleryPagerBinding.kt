package app.ui.binding

import android.util.Log
import android.util.SparseIntArray
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import app.format.findDescendantById
import app.ui.cars.ImageUrlListAdapter
import com.prirotor.app.R
import com.prirotor.app.entity.gallery.GalleryModel
import it.xabaras.android.viewpagerindicator.widget.ViewPagerIndicator2

class GalleryPagerBinding(
  bindingComponent: Any?,
  root: View?,
  pager: ViewPager2?,
) : BaseGalleryPagerBinding(bindingComponent, root, pager) {

  var mDirtyFlags: Long = 0

  /**
   * Takes the flags under the lock and clears them before binding, so changes flagged while this
   * pass runs stay set for the next pass.
   */
  override fun e() {
    var dirtyFlags: Long
    synchronized(this) {
      dirtyFlags = mDirtyFlags
      mDirtyFlags = 0
    }
    val viewModel = viewModel
    // Only bits 0x1 to 0x4 matter here; k() sets 0x4, so the first pass always binds.
    dirtyFlags = dirtyFlags and 0X7L
    var images: List<String>? = null
    if (dirtyFlags != 0L) {
      val holder = viewModel?.gallery
      u(0, holder)
      val gallery = holder?.b as GalleryModel?
      images = gallery?.imageUrls
    }
    if (dirtyFlags and 0X7L != 0L) {
      val v = pager
      val st = v.adapter
      // The first bind creates the adapter and wires the indicator once; later binds only swap the
      // items and refresh.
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
            (v.c.b as ArrayList<Any?>).add(callback)
            indicator.a?.adapter?.registerAdapterDataObserver(C6.a_2(indicator))
            indicator.a?.let {
              indicator.setOrientation(if (it.orientation == ViewPager2.ORIENTATION_VERTICAL) 1 else 0)
              indicator.a()
            }
          } catch (e: Exception) {
            Log.e(ViewPagerIndicator2::class.java.simpleName, ViewPagerIndicator2.b(e))
          }
        }
        // Jumps to the last image without animation; with a null or empty list the index passed is
        // -1.
        v.b((images?.size ?: 0) - 1, false)
      } else {
        (v.adapter as? ImageUrlListAdapter)?.apply {
          items = images
          notifyDataSetChanged()
        }
      }
    }
  }

  override fun i(): Boolean {
    synchronized(this) {
      if (mDirtyFlags != 0L) {
        return true
      }
    }
    return false
  }

  override fun k() {
    synchronized(this) {
      mDirtyFlags = 0X4
    }
    p()
  }

  /**
   * Only slot 0, the gallery holder, is observed; a change to its field 0 marks bit 0x1.
   */
  override fun n(localFieldId: Int, fieldId: Int, o: Any?): Boolean {
    return when (localFieldId) {
      0 -> {
        o as W.g_2?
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

  companion object {

    @JvmField
    val sViewsWithIds = SparseIntArray().apply {
      put(R.id.empty, 2)
      put(R.id.hfill, 3)
    }
  }
}
