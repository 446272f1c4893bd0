package app.ui.util

/** app.tasks.ScrollRunnable under the name the code imports. */
typealias ScrollRunnable = app.tasks.ScrollRunnable
