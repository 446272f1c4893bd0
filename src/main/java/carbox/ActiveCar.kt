/*
 * Makes app.car.model.ActiveCar usable under the same name from the carbox package.
 */
package carbox

typealias ActiveCar = app.car.model.ActiveCar
