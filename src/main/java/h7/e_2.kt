package h7

import android.widget.TextView
import androidx.databinding.adapters.TextViewBindingAdapter

/** androidx.databinding.adapters.TextViewBindingAdapter as the shrunk bindings call it (i = setText). */
object e_2 {
    @JvmStatic
    fun i(view: TextView, text: CharSequence?) = TextViewBindingAdapter.setText(view, text)
}
