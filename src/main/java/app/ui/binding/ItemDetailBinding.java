/*
 * Binds a DetailState to a thumbnail, a label and an icon, taking each from the detail's fields.
 * The views come in through the constructor, and the dirty bits set by invalidateAll tell
 * executeBindings to apply them.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import bindingbase.BindingUtils;
import details.DetailState;
import textbinding.TextBindingAdapter;
import viewadapters.ViewAdapters;
import com.prirotor.app.R;

public final class ItemDetailBinding  extends BindingUtils {
    public static final int NO_VIEW_IDS;
    public final ConstraintLayout rootLayout;
    public final ImageView thumbImage;
    public final TextView labelText;
    public final ImageView iconImage;
    /**
     * Plain field: assigning it marks nothing dirty, so invalidateAll has to follow before
     * executeBindings changes the views.
     */
    public DetailState detail;
    public long dirtyStatus;
    /**
     * Sets no dirty bits, so hasPendingBindings stays false until invalidateAll runs.
     */
    public ItemDetailBinding(Object bindingComponent, View root, ConstraintLayout layout, ImageView image, TextView text, ImageView icon) {
        super(bindingComponent, root, 0);
        this.rootLayout = layout;
        this.thumbImage = image;
        this.labelText = text;
        this.iconImage = icon;
    }

    @Override
    public final void executeBindings() {
        long localStatus = 0;
        synchronized (this) {
            localStatus = this.dirtyStatus;
            this.dirtyStatus = 0L;
        }
        final DetailState model = this.detail;
        Integer modelThumbRes = null;
        Integer modelIconRes = null;
        CharSequence modelLabel = null;
        final long flags = localStatus & 3L;
        if (flags != 0L) {
            // A null detail passes null for both images and the label.
            if (model != null) {

                modelThumbRes = model.thumbRes;
                modelIconRes = model.iconRes;
                modelLabel = model.label;
            }
        }
        if (flags != 0L) {
            ViewAdapters.setImage(this.thumbImage, modelThumbRes, null);
            TextBindingAdapter.setText(this.labelText, modelLabel);
            // The icon gets R.color.colorPrimary as its third setImage argument, where the
            // thumbnail gets null.
            ViewAdapters.setImage(this.iconImage, modelIconRes, R.color.colorPrimary);
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyStatus != 0L;
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            this.dirtyStatus = 2L;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int field, int index, Object object) {
        return false;
    }

    static {
        NO_VIEW_IDS = 0;
    }
}
