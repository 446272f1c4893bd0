package app.callbacks

/** Told which entry of a text view's dropdown was picked. */
interface SpinnerItemListener {
    fun onItemSelected(position: Int)
}
