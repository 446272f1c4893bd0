package app.format

/** The push services' name for Map.asString(): the map's entries as text, for the log. */
fun Map<*, *>?.mapToString(): String? = asString()
