package app.format

/** Runs [block] with this value and [other] only when neither is null. */
inline fun <A : Any, B : Any> A?.letBoth(other: B?, block: (A, B) -> Unit) {
    if (this != null && other != null) block(this, other)
}
