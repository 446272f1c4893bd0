package text;

import android.widget.TextView;

import androidx.databinding.adapters.TextViewBindingAdapter;

/** androidx.databinding.adapters.TextViewBindingAdapter under the name the bindings import (Java and Kotlin). */
public final class TextBindingAdapter {
    private TextBindingAdapter() {
    }

    public static void setText(TextView view, CharSequence text) {
        TextViewBindingAdapter.setText(view, text);
    }
}
