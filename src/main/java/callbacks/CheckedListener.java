package callbacks;

import android.widget.CompoundButton;

/** Data binding's generated OnCheckedChangeListener: hands a button's change to its binding with the source id. */
public final class CheckedListener implements CompoundButton.OnCheckedChangeListener {
    private final CheckedHandler handler;
    private final int sourceId;

    public CheckedListener(CheckedHandler handler, int sourceId) {
        this.handler = handler;
        this.sourceId = sourceId;
    }

    public CheckedListener(CheckedHandler handler) {
        this(handler, 1);
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        handler.onCheckedChanged(sourceId, button, checked);
    }
}
