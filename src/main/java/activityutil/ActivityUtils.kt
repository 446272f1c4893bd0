/*
 * Keeps app.ui.util.ActivityUtils reachable under the activityutil package.
 */
package activityutil

typealias ActivityUtils = app.ui.util.ActivityUtils
