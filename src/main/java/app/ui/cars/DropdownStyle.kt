package app.ui.cars

/** How a list of ItemStates is drawn (CarActionAdapter picks the row layout by ordinal): popup rows, or span-like text rows, left or centred. */
enum class DropdownStyle { Popup, SpanLike, SpanLikeCenter }
