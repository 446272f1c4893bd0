package viewadapters;

import android.view.View;
import android.widget.ImageView;

import app.ui.adapters.ViewBindingAdapter;

/** The app's binding adapters (app.ui.adapters.ViewBindingAdapter) under the name some Java bindings import. */
public final class ViewAdapters {
    private ViewAdapters() {
    }

    public static void setVisible(View view, Boolean visible) {
        ViewBindingAdapter.setVisible(view, visible);
    }

    public static void setImage(ImageView view, Integer resId, Integer tintRes) {
        ViewBindingAdapter.setImage(view, resId, tintRes);
    }
}
