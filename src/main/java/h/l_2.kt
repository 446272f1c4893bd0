package h

/** androidx.appcompat.app.AlertDialog.Builder under its shrunk name (h.l_2). */
typealias l_2 = androidx.appcompat.app.AlertDialog.Builder
