package app.car.model

/** The empty JSON body ({}) of the POST requests that send no data. */
class EmptyBodyModel
