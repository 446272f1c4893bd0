/*
 * Makes app.logging.AppLogger reachable as logging.AppLogger.
 */
package logging

typealias AppLogger = app.logging.AppLogger
