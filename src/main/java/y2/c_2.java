package y2;

import androidx.databinding.InverseBindingListener;

/** Data binding's InverseBindingListener under its shrunk name. */
public interface c_2 extends InverseBindingListener {
}
