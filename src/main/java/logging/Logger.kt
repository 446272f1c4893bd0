package logging

/** app.logging.AppLogger under the name the code imports. */
typealias Logger = app.logging.AppLogger
