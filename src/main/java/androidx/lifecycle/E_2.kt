package androidx.lifecycle

/** androidx.lifecycle.Observer under its shrunk name (d(value) = onChanged(value)). */
typealias E_2<T> = Observer<T>
