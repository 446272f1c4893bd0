package image.glide;

import cache.ImageOptions;

import android.content.Context;
import android.graphics.drawable.Drawable;

import bitmap.CenterCropOption;
import bitmap.ScaleOption;

import com.bumptech.glide.j_2;

import animation.AnimationOptions;

import options.OptionKey;

import request.OptionsBase;

import signature.RequestKey;

/**
 * Request builder that returns its own type from every option method.
 */
public final class AppRequestBuilder extends j_2
{
    /**
     * Passes the glide instance, manager, resource class and context straight to the base builder.
     */
    public AppRequestBuilder(com.bumptech.glide.b_2 glide, com.bumptech.glide.l_2 requestManager, Class class1, Context context)
    {
        super(glide, requestManager, class1, context);
    }

    @Override
    public final OptionsBase optionalTransform(CenterCropOption transformation)
    {
        // Goes through transform with the flag set to true, not through super.optionalTransform.
        return (AppRequestBuilder)transform(transformation, true);
    }

    @Override
    public final OptionsBase autoClone()
    {
        // Each cast below assumes the base returns this or a copy of the same type; otherwise it
        // throws ClassCastException.
        return (AppRequestBuilder)super.autoClone();
    }

    @Override
    public final j_2 D()
    {
        return (AppRequestBuilder)super.D();
    }

    @Override
    public final j_2 E_3(OptionsBase option)
    {
        return (AppRequestBuilder)super.E_3(option);
    }

    @Override
    public final j_2 G_3()
    {
        return (AppRequestBuilder)super.G_3();
    }

    @Override
    public final j_2 K(Drawable drawable)
    {
        return (AppRequestBuilder)super.K(drawable);
    }

    @Override
    public final j_2 L(Object obj)
    {
        // Delegates to M rather than super.L; the result must still be an AppRequestBuilder.
        return (AppRequestBuilder)M(obj);
    }

    /**
     * The named helpers below return AppRequestBuilder, so chained calls keep the subtype without
     * casting.
     */
    public final AppRequestBuilder withDiskCacheStrategy
            (ImageOptions layer)
    {
        return (AppRequestBuilder)super.diskCache(layer);
    }

    public final AppRequestBuilder dontTransition()
    {
        // Disables transitions by setting AnimationOptions.DISABLED to true.
        return (AppRequestBuilder)super.set(AnimationOptions.DISABLED, Boolean.TRUE);
    }

    public final AppRequestBuilder withPlaceholder(Drawable drawable)
    {
        return (AppRequestBuilder)super.placeholder(drawable);
    }

    public final AppRequestBuilder error(Drawable drawable)
    {
        return (AppRequestBuilder)super.errorPlaceholder(drawable);
    }

    public final AppRequestBuilder withSkipMemoryCache(boolean flag)
    {
        return (AppRequestBuilder)super.skipMemoryCache(flag);
    }

    @Override
    public final OptionsBase apply(OptionsBase option)
    {
        // Apply goes through E_3, the same path as the E_3 override above.
        return (AppRequestBuilder)super.E_3(option);
    }

    @Override
    public final OptionsBase cloneOptions()
    {
        // Both cloneOptions and clone return the copy made by G_3.
        return (AppRequestBuilder)super.G_3();
    }

    @Override
    public final Object clone()
    {
        return (AppRequestBuilder)super.G_3();
    }

    @Override
    public final OptionsBase decode(Class class1)
    {
        return (AppRequestBuilder)super.decode(class1);
    }

    @Override
    public final OptionsBase diskCache(ImageOptions layer)
    {
        return (AppRequestBuilder)super.diskCache(layer);
    }

    @Override
    public final OptionsBase scale(ScaleOption scaleOption)
    {
        // Scale is stored as an option value under ScaleOption.OPTION.
        return (AppRequestBuilder)set(ScaleOption.OPTION, scaleOption);
    }

    @Override
    public final OptionsBase placeholder(Drawable drawable)
    {
        return (AppRequestBuilder)super.placeholder(drawable);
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
        return (AppRequestBuilder)super.centerInside();
    }

    @Override
    public final OptionsBase circleCrop()
    {
        return (AppRequestBuilder)super.circleCrop();
    }

    @Override
    public final OptionsBase fitCenter()
    {
        return (AppRequestBuilder)super.fitCenter();
    }

    @Override
    public final OptionsBase override(int width, int height)
    {
        return (AppRequestBuilder)super.override(width, height);
    }

    @Override
    public final OptionsBase errorPlaceholder(Drawable drawable) {
        return (AppRequestBuilder)super.errorPlaceholder(drawable);
    }

    @Override
    public final OptionsBase dontAnimate() {
        return (AppRequestBuilder)super.dontAnimate();
    }

    @Override
    public final OptionsBase set(OptionKey key, Object obj) {
        return (AppRequestBuilder)super.set(key, obj);
    }

    @Override
    public final OptionsBase signature(RequestKey key) {
        return (AppRequestBuilder)super.signature(key);
    }

    @Override
    public final OptionsBase skipMemoryCache(boolean z) {
        return (AppRequestBuilder)super.skipMemoryCache(true);
    }
}
