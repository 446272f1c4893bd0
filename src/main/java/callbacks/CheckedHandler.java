package callbacks;

import android.widget.CompoundButton;

/**
 * Data binding's generated checked-change callback target (generated.callback.OnCheckedChangeListener.Listener):
 * a binding implements it to learn which of its switches, by source id, changed.
 */
public interface CheckedHandler {
    default void onCheckedChanged(int sourceId, CompoundButton button, boolean checked) {
    }
}
