package app.ui.binding

import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.reservations.viewmodel.ReservationsViewModel
import app.screen.defects.DefectsViewModel

// The list screens' views and variables under the names their Kotlin bindings read (constructor
// order, view types and ids tell which is which).

// Reservations screen (RefreshListBinding): approved and pending reservations.
internal val RefreshListBinding.approvedList: RecyclerView get() = listView
internal val RefreshListBinding.emptyApprovedText: TextView get() = emptyText
internal val RefreshListBinding.approvedTitle: TextView get() = titleText
internal val RefreshListBinding.contentLayout: ConstraintLayout get() = container
internal val RefreshListBinding.messageText: TextView get() = statusText
internal val RefreshListBinding.refreshButton: Button get() = retryButton
internal val RefreshListBinding.loadingView: LoadingBinding get() = toolbar
internal val RefreshListBinding.pendingList: RecyclerView get() = secondaryList
internal val RefreshListBinding.pendingTitle: TextView get() = footerText
internal val RefreshListBinding.swipeRefresh: SwipeRefreshLayout get() = refreshLayout
internal val RefreshListBinding.rootLayout: CoordinatorLayout get() = coordinator
internal val RefreshListBinding.identity: ReservationsViewModel? get() = bottomSheet

/** The swipe indicator of the reservations screen shows while the provider links load. */
internal val ReservationsViewModel.refreshing get() = linksLoading

/** The screen's view model; setting it binds every view again. */
var ListScreenBinding.viewModel: ReservationsViewModel?
    get() = bottomSheet
    set(value) {
        bottomSheet = value
        invalidateAll()
    }

// Defects screen (ListScreenBinding2).
internal val ListScreenBinding2.mboundView1: ConstraintLayout get() = rootLayout
internal val ListScreenBinding2.mboundView2: TextView get() = messageText
internal val ListScreenBinding2.mboundView4: RecyclerView get() = listView
internal val ListScreenBinding2.mboundView5: SwipeRefreshLayout get() = refreshLayout
internal val ListScreenBinding2.mboundView6: Button get() = retryButton
internal val ListScreenBinding2.binding9: LoadingBinding get() = headerLayout

/** The defects screen's car, whose new-defect link the button asks for. */
internal val DefectsViewModel.itemId get() = carIdState
