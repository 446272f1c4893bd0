/*
 * Binds one list header: its title text and a click on the whole row. Setting header marks bit
 * 0x1, and k() marks 0x2. e() takes and clears the bits under the lock, sets the title when either
 * bit is set, and attaches the click listener only on 0x2. A click collects the non-null ids of
 * the header's items and passes them, with the header key, to the header's view model.
 */
package app.ui.binding

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.callbacks.ClickHandler
import app.callbacks.ClickListener
import app.header.HeaderModel
import java.util.ArrayList
import androidx.databinding.adapters.TextViewBindingAdapter

class HeaderBinding(root: View) : W.p(null, root, sHeaderCount), ClickHandler {

  val mRoot: ConstraintLayout

  val mTitle: TextView

  val mHeader: ClickListener

  /**
   * Starts at -1, but init ends by calling k(), which assigns 0x2.
   */
  var mDirtyFlags: Long = -1

  companion object {
    const val sHeaderCount = 0
  }

  init {
    val bindings = m(root, 2, null, null)
    val dialog = bindings[0] as ConstraintLayout
    val getDarkStatusBar = bindings[1] as TextView
    mRoot = dialog
    mTitle = getDarkStatusBar

    mDirtyFlags = -1
    mRoot.setTag(null)
    mTitle.setTag(null)
    s(root)
    mHeader = ClickListener(this, 1)
    k()
  }

  var header: HeaderModel? = null
    // As data binding's generated setter: the new header marks its bit dirty and rebinds.
    set(value) {
      field = value
      synchronized(this) { mDirtyFlags = mDirtyFlags or 1L }
      requestRebind()
    }

  /**
   * Items whose id is null are skipped. Nothing happens if the header, its view model or its items
   * are null. The key is set before selectIds is called.
   */
  override fun handleCallback(i: Int) {
    header?.let { holder ->
      holder.viewModel?.let { dashboard ->
        holder.items?.let { list ->
          val l = ArrayList<Long>()
          for (d in list) {
            d.id?.let { l.add(it) }
          }
          dashboard.selectedHeaderKey.e(holder.key)
          dashboard.selectIds(l)
        }
      }
    }
  }

  override fun e() {
    val dirtyFlags: Long
    synchronized(this) {
      dirtyFlags = mDirtyFlags
      mDirtyFlags = 0
    }
    val model = header
    val stringHeaderData: CharSequence? = if (dirtyFlags and 0X3L != 0L) {
      model?.title
    } else {
      null
    }
    if (dirtyFlags and 0X2L != 0L) {
      mRoot.setOnClickListener(mHeader)
    }
    if (dirtyFlags and 0X3L != 0L) {
      TextViewBindingAdapter.setText(mTitle, stringHeaderData)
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

  /**
   * Assigns 0x2, dropping a pending 0x1; the 0x3 mask in e() still covers the title, so it is
   * rebound anyway.
   */
  override fun k() {
    synchronized(this) {
      mDirtyFlags = 0X2
    }
    p()
  }

  /**
   * There are no observed fields, so every change is declined.
   */
  override fun n(localFieldId: Int, fieldId: Int, o: Any?): Boolean {
    return when (localFieldId) {
      else -> false
    }
  }
}
