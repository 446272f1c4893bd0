package ui

import com.prirotor.app.app.MainActivity

/** Hides the activity's loading overlay. */
fun MainActivity.hideLoader() = loadingState.set(false)
