package com.prirotor.app.screen.inspect

import com.prirotor.app.app.MainActivity

/** The confirm dialog, with a result callback that takes the answer as Any. */
internal fun MainActivity.showConfirmDialog(
    message: CharSequence,
    title: CharSequence?,
    positiveButton: CharSequence?,
    negativeButton: CharSequence?,
    callback: (Any?) -> Any?,
) = showConfirmDialog(message, title, positiveButton, negativeButton) { answer: Boolean -> callback(answer); Unit }
