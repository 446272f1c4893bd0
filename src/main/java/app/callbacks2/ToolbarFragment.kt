/*
 * Base for navigation fragments that, on each resume, looks up the toolbar view whose id titleId
 * gives and hands it to the hosting MainActivity for setup.
 */
package app.callbacks2

import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentActivity
import app.ui.base.BaseViewModel
import androidx.databinding.ViewDataBinding
import app.ui.base.NavBindingFragment
import com.prirotor.app.app.MainActivity

abstract class ToolbarFragment<VIEWMODEL : BaseViewModel, VIEWBINDING : ViewDataBinding> : NavBindingFragment<VIEWMODEL, VIEWBINDING>() {

    override fun onResume() {
        super.onResume()
        val titleId = titleId
        // A titleId of 0 means no toolbar; a missing view or a host that is not a MainActivity
        // also skips setup.
        val toolbar = if (titleId != 0) {
            view?.findViewById<Toolbar?>(titleId)
        } else null

        toolbar?.let {
            getMainActivity()?.setupToolbar(it)
        }
    }

    /** The hosting MainActivity, as the screens read it. */
    val mainActivity: MainActivity?
        @JvmName("mainActivityOrNull") get() = getMainActivity()

    fun getMainActivity(): MainActivity? {
        return activity as? FragmentActivity as? MainActivity
    }
}
