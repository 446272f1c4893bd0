package Y7

typealias AppLogger = app.logging.AppLogger
