package parsing

/** The read position in a byte payload, moved on by each read. */
class ByteCursor(var position: Int = 0)
