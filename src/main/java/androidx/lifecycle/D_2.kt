package androidx.lifecycle

/** MutableLiveData under its shrunk name. */
typealias D_2<T> = MutableLiveData<T>
