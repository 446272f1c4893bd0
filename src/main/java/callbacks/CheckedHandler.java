package callbacks;

import android.widget.CompoundButton;

/**
 * Data binding's generated checked-change callback target (OnCheckedChangeListener.Listener): a
 * binding implements it and learns that a compound button of its, by source id, changed.
 */
public interface CheckedHandler {
    default void onCheckedChanged(int sourceId, CompoundButton button, boolean checked) {
    }
}
