package com.prirotor.app.screen.about

import app.help.ReviewFallbackListener
import app.logging.AppLogger
import app.ui.binding.RecyclerListBinding
import com.google.android.play.core.review.ReviewManagerFactory
import list.ListViewModel

/*
 * The screen API AboutFragment is written against (its view model's event, state, content and
 * loading, handed to onEvent, onSuccess, onContent and onLoading), joined to what the about
 * screen has: its binding (ContentListBinding) shows the view model's items and otherItems and
 * reports the header's click.
 */

/** The binding's view model (RecyclerListBinding's Java setter). */
internal var RecyclerListBinding.viewModel: ListViewModel?
    get() = mViewModel
    set(value) = setViewModel(value)

/**
 * The screen's one event, the header's click: the rate action. Play's in-app review flow is asked
 * for; when it can't be had, ReviewFallbackListener opens the store page.
 */
internal fun AboutFragment.onEvent(event: Any?) {
    val activity = mainActivity ?: return
    ReviewManagerFactory.create(activity).requestReviewFlow()
        .addOnCompleteListener(ReviewFallbackListener(activity, this))
}

/** The further items (the binding's bottom list shows them). */
internal fun AboutFragment.onSuccess(items: List<Any>?) {
    AppLogger.debug("About: ${items?.size ?: 0} further items")
}

/** The menu items (the binding's top list shows them). */
internal fun AboutFragment.onContent(items: List<Any>?) {
    AppLogger.debug("About: ${items?.size ?: 0} menu items")
}

/** Whether the screen is loading, shown by the activity's loading indicator. */
internal fun AboutFragment.onLoading(loading: Boolean) {
    mainActivity?.loadingState?.set(loading)
}
