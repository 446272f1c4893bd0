package androidx.constraintlayout.widget

/** R8's string-concatenation outline (not ConstraintLayout): i(value, prefix) = prefix + value. */
object j_2 {
    @JvmStatic
    fun i(value: Any?, prefix: String): String = prefix + value
}
