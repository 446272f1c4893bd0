package androidx.lifecycle

/** MutableLiveData under its shrunk name. */
typealias D_2<T> = MutableLiveData<T>

/** SavedStateHandle under its shrunk name. */
typealias N_2 = SavedStateHandle

/** SavedStateHandleSupport under its shrunk name: [d] builds the handle from the extras. */
object P_2 {
    @JvmStatic
    fun d(extras: androidx.lifecycle.viewmodel.CreationExtras): SavedStateHandle = extras.createSavedStateHandle()
}
