package image.glide;

import options.OptionKey;

import cache.ImageOptions;

import android.graphics.drawable.Drawable;

import bitmap.CenterCropOption;
import bitmap.ScaleOption;

import request.LoadOptions;
import request.OptionsBase;

import signature.RequestKey;

/**
 * Request options that return their own type from every option method.
 */

public final class AppRequestOptions extends LoadOptions
{

    @Override
    public final OptionsBase optionalTransform(CenterCropOption transformation)
    {
        // Goes through transform with the flag set to true, not through super.optionalTransform.
        return (AppRequestOptions)transform(transformation, true);
    }

    // Applies the given options and returns this type.
    public final AppRequestOptions applyOptions(OptionsBase option)
    {
        // Same as apply, but typed as AppRequestOptions so callers need no cast.
        return (AppRequestOptions)super.apply(option);
    }

    @Override
    public final OptionsBase autoClone()
    {
        // Each cast below assumes the base method returns this or a copy of the same type;
        // otherwise it throws ClassCastException.
        return (AppRequestOptions)super.autoClone();
    }

    @Override
    public final OptionsBase apply(OptionsBase option)
    {
        return (AppRequestOptions)super.apply(option);
    }

    @Override
    public final OptionsBase centerCrop()
    {
        return (AppRequestOptions)super.centerCrop();
    }

    @Override
    public final OptionsBase cloneOptions()
    {
        return (AppRequestOptions)super.cloneOptions();
    }

    @Override
    public final Object clone()
    {
        // Clone goes through cloneOptions, so both return the same kind of copy.
        return (AppRequestOptions)super.cloneOptions();
    }

    @Override
    public final OptionsBase decode(Class class1)
    {
        return (AppRequestOptions)super.decode(class1);
    }

    @Override
    public final OptionsBase diskCache(ImageOptions layer)
    {
        return (AppRequestOptions)super.diskCache(layer);
    }

    @Override
    public final OptionsBase scale(ScaleOption scaleOption)
    {
        // Scale is stored as an option value under ScaleOption.OPTION.
        return (AppRequestOptions)set(ScaleOption.OPTION, scaleOption);
    }

    @Override
    public final OptionsBase placeholder(Drawable drawable)
    {
        return (AppRequestOptions)super.placeholder(drawable);
    }

    @Override
    public final OptionsBase lock()
    {
        // Sets the locked flag here and returns this without calling super.lock.
        isLocked = true;

        return this;
    }

    @Override
    public final OptionsBase centerInside()
    {
        return (AppRequestOptions)super.centerInside();
    }

    @Override
    public final OptionsBase circleCrop()
    {
        return (AppRequestOptions)super.circleCrop();
    }

    @Override
    public final OptionsBase fitCenter()
    {
        return (AppRequestOptions)super.fitCenter();
    }

    @Override
    public final OptionsBase override(int width, int height)
    {
        return (AppRequestOptions)super.override(width, height);
    }

    @Override
    public final OptionsBase errorPlaceholder(Drawable drawable)
    {
        return (AppRequestOptions)super.errorPlaceholder(drawable);
    }

    @Override
    public final OptionsBase dontAnimate()
    {
        return (AppRequestOptions)super.dontAnimate();
    }

    @Override
    public final OptionsBase set(OptionKey key, Object obj)
    {
        return (AppRequestOptions)super.set(key, obj);
    }

    @Override
    public final OptionsBase signature(RequestKey key) {
        return (AppRequestOptions)super.signature(key);
    }

    @Override
    public final OptionsBase skipMemoryCache(boolean z) {
        return (AppRequestOptions)super.skipMemoryCache(true);
    }

}
