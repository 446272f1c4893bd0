package app.header

/** The log book's day header (log_book_header_item's model) under the name HeaderBinding imports. */
typealias HeaderModel = app.trips.TripGroupHeader
