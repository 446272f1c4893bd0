// Stand-in for Huawei HMS Core's task API (com.huawei.hmf.tasks), which is not served: only the
// members the app calls. A task here is already complete when handed out.
package com.huawei.hmf.tasks

fun interface OnSuccessListener<T> { fun onSuccess(result: T) }

fun interface OnFailureListener { fun onFailure(e: Exception) }

class Task<T>(private val result: T?, private val error: Exception?) {
    fun addOnSuccessListener(listener: OnSuccessListener<T>): Task<T> {
        @Suppress("UNCHECKED_CAST")
        if (error == null) listener.onSuccess(result as T)
        return this
    }

    fun addOnFailureListener(listener: OnFailureListener): Task<T> {
        if (error != null) listener.onFailure(error)
        return this
    }
}
