/*
 * Declares the help screen's binding contract. The views of help_fragment are fixed fields that a
 * subclass passes in, and vm is abstract so that the subclass decides how setting the view model
 * schedules a rebind.
 */
package app.ui.binding

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import app.help.HelpViewModel

/** Views of help_fragment and its view model; HelpFragmentBinding2 fills them. */
abstract class HelpFragmentBinding(
    bindingComponent: Any?,
    root: View,
    localFieldCount: Int,
    @JvmField val rootLayout: LinearLayout,
    @JvmField val toolbar: Toolbar,
    @JvmField val progress: ProgressBar,
    @JvmField val menuList: RecyclerView,
    @JvmField val contactList: RecyclerView,
    @JvmField val rateButton: Button
) : ViewDataBinding(bindingComponent, root, localFieldCount) {
    abstract var vm: HelpViewModel?
}
