/*
 * Makes app.car.capabilities.CarCapabilities usable under the same name from the capabilities
 * package.
 */
package capabilities

typealias CarCapabilities = app.car.capabilities.CarCapabilities
