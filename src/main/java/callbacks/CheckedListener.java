package callbacks;

import android.widget.CompoundButton;

/** Data binding's generated OnCheckedChangeListener: forwards a switch's change to its binding with the source id. */
public final class CheckedListener implements CompoundButton.OnCheckedChangeListener {
    private final CheckedHandler handler;
    private final int sourceId;

    public CheckedListener(CheckedHandler handler, int sourceId) {
        this.handler = handler;
        this.sourceId = sourceId;
    }

    public CheckedListener(CheckedHandler handler) {
        this(handler, 0);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        handler.onCheckedChanged(sourceId, buttonView, isChecked);
    }
}
