package app.auth

import android.content.Context

class ContextHolder(val context: Context) {

    /**
     * helper is a Lazy, so AuthHelper is only built when helper.value is first read.
     */
    val helper = lazy { AuthHelper(context) }
}
