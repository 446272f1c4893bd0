package viewmodels

/** Told how far a list was scrolled. */
fun interface PagingListener {
    fun onScrolled(dy: Int)
}
