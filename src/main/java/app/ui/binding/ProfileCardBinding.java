/*
 * Binds a CardState to a card: an image loaded from a URL with a placeholder, a title, a subtitle
 * and a favourite button that is visible only for favourites. setItem sets dirty bit 1 and
 * invalidateAll bit 2. executeBindings sets the listeners and the favourite drawable on bit 2 and
 * refreshes the item's values on either bit. Clicks on the card and on the favourite button come
 * back through handleCallback to the item's CardHandler.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.imageview.ShapeableImageView;

import bindingbase.BindingUtils;
import app.callbacks.CardHandler;
import app.ui.edit.CardState;
import app.callbacks.ClickHandler;
import app.callbacks.ClickListener;
import app.binding.ViewBindings;
import textbinding.TextBindingAdapter;
import viewadapters.ViewAdapters;
import com.prirotor.app.R;

public final class ProfileCardBinding extends BindingUtils implements ClickHandler {

    public static final int NO_VIEW_IDS;
    public final ConstraintLayout rootLayout;
    public final ImageButton favoriteButton;
    public final ShapeableImageView adImage;
    public final TextView titleText;
    public final TextView subtitleText;
    public CardState item;
    public final ClickListener favoriteListener;
    public final ClickListener rootListener;
    public long dirtyStatus;
    public ProfileCardBinding(View root) {
        super(null, root, 0);
        this.dirtyStatus = -1L;
        // The five views come back by index: 0 root, 1 image, 2 favourite button, 3 subtitle, 4
        // title.
        final Object[] views = BindingUtils.mapBindings(root, 5, null, null);
        this.rootLayout = (ConstraintLayout) views[0];
        this.favoriteButton = (ImageButton) views[2];
        this.adImage = (ShapeableImageView) views[1];
        this.titleText = (TextView) views[4];
        this.subtitleText = (TextView) views[3];

        this.rootLayout.setTag(null);
        this.favoriteButton.setTag(null);
        this.adImage.setTag(null);
        this.titleText.setTag(null);
        this.subtitleText.setTag(null);
        setRootTag(root);
        // Id 2 belongs to the favourite button and id 1 to the root, matching the cases in
        // handleCallback.
        this.favoriteListener = new ClickListener(this, 2);
        this.rootListener = new ClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public final void handleCallback(int index) {
        // A null item or handler ends either click silently; other indices do nothing.
        switch (index) {
        case 1: {
            final CardState model = this.item;
            if (model != null) {
                final CardHandler handler = model.handler;
                if (handler != null) {
                    handler.onCardClicked(model);
                }
            }
            break;
        }
        case 2: {
            final CardState model = this.item;
            if (model != null) {
                final CardHandler handler = model.handler;
                if (handler != null) {
                    handler.onFavoriteClicked(model);
                }
            }
        }
        }
    }

    @Override
    public final void executeBindings() {
        long localStatus = 0;
        synchronized (this) {
            localStatus = this.dirtyStatus;
            this.dirtyStatus = 0L;
        }
        final CardState model = this.item;
        Integer modelPlaceholderRes = null;
        String modelImageUrl = null;
        boolean modelFavorite = false;
        CharSequence modelTitle = null;
        CharSequence modelSubtitle = null;
        final long flags = localStatus & 3L;
        if (flags != 0L) {
            if (model != null) {

                modelImageUrl = model.imageUrl;
                modelFavorite = model.favorite;
                modelTitle = model.title;
                modelSubtitle = model.subtitle;
                modelPlaceholderRes = model.placeholderRes;
            }
        }
        // Listeners and the favourite drawable depend on no item value, so they are applied only
        // on a full rebind; the constructor's invalidateAll requests that pass.
        if ((localStatus & 2L) != 0L) {
            this.rootLayout.setOnClickListener(this.rootListener);
            this.favoriteButton.setOnClickListener(this.favoriteListener);
            ViewAdapters.setImage(this.favoriteButton, R.drawable.ic_favorite_purple_border, null);
        }
        if (flags != 0L) {
            // Example: favorite false hides the button; a null item hides it too and passes a null
            // URL, placeholder and texts.
            ViewAdapters.setVisible(this.favoriteButton, modelFavorite);
            ViewBindings.loadImage(this.adImage, modelImageUrl, modelPlaceholderRes, true);
            TextBindingAdapter.setText(this.subtitleText, modelSubtitle);
            TextBindingAdapter.setText(this.titleText, modelTitle);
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

    /** The generated variable setter: the card shown, rebound at once. */
    public void setItem(CardState item) {
        this.item = item;
        synchronized (this) {
            // Bit 1 refreshes the image, texts and visibility but leaves the listeners from the
            // last full pass in place.
            this.dirtyStatus |= 1L;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int fieldId, int index, Object object) {
        return false;
    }

    static {
        NO_VIEW_IDS = 0;
    }
}
