package app.carsettings

import com.prirotor.app.app.MainActivity

/** A short, plain (not error) snackbar with the text [resId]. */
internal fun MainActivity.showSnackbarById(resId: Int) = showSnackbarById(resId, false, false)
