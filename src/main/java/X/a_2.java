package X;

import android.widget.CompoundButton;

import androidx.databinding.InverseBindingListener;

/**
 * CompoundButtonBindingAdapter's checked-change listener under its shrunk name: tells the given
 * listener, then the two-way binding's attribute-changed listener.
 */
public class a_2 implements CompoundButton.OnCheckedChangeListener {
    private final CompoundButton.OnCheckedChangeListener listener;
    private final InverseBindingListener attrChange;

    public a_2(CompoundButton.OnCheckedChangeListener listener, InverseBindingListener attrChange) {
        this.listener = listener;
        this.attrChange = attrChange;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (listener != null) {
            listener.onCheckedChanged(buttonView, isChecked);
        }
        attrChange.onChange();
    }
}
