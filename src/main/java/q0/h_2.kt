package q0

/** The shrunk name of androidx.navigation.NavArgs that the generated Args classes implement. */
typealias h_2 = androidx.navigation.NavArgs
