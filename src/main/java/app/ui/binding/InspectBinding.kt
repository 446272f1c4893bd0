package app.ui.binding

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import com.prirotor.app.R
import com.prirotor.app.app.MainActivity

/**
 * Binding of the main activity's layout (main_activity): the coordinator for snackbars, the
 * drawer with its navigation view, the container of the nav host and the included loading
 * overlay, bound to the activity's loading state. MainActivityBinding does the binding work.
 */
abstract class InspectBinding(
    bindingComponent: Any?,
    root: View,
    @JvmField val coordinatorLayout: CoordinatorLayout,
    @JvmField val drawerLayout: DrawerLayout,
    @JvmField val loading: LoadingBinding,
    @JvmField val navView: NavigationView,
) : ViewDataBinding(bindingComponent, root, 2) {
    @JvmField val topContainer: FrameLayout = root.findViewById(R.id.topContainer)

    @JvmField var activity: MainActivity? = null

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): InspectBinding =
            DataBindingUtil.inflate(inflater, R.layout.main_activity, null, false)
    }
}
