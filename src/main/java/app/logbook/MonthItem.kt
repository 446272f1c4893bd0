package app.logbook

/** One month of the log book's month picker; month is zero-based as in Calendar. */
class MonthItem(val label: String, val month: Int, val year: Int)
