/*
 * Subclasses Glide's RequestOptions so that each option method returns AppRequestOptions, by
 * calling the superclass and casting the result. AppRequestManager.setRequestOptions turns any
 * plain RequestOptions into this type by calling applyOptions on a new instance, so the options
 * that manager stores are always of this type.
 */
package image.glide;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Request options that return their own type from every option method.
 */

public final class AppRequestOptions extends RequestOptions
{

    @Override
    public final AppRequestOptions optionalTransform(Transformation<Bitmap> transformation)
    {
        return (AppRequestOptions)super.optionalTransform(transformation);
    }

    // Applies the given options and returns this type.
    public final AppRequestOptions applyOptions(BaseRequestOptions<?> option)
    {
        // Does the same work as apply: copies the given options onto this instance and returns the
        // result, which is how AppRequestManager converts a plain RequestOptions.
        return (AppRequestOptions)super.apply(option);
    }

    @Override
    public final AppRequestOptions autoClone()
    {
        // Once enabled, later option calls work on a copy instead of this object; clone below
        // keeps such copies of this type, so the casts still hold.
        return (AppRequestOptions)super.autoClone();
    }

    @Override
    public final AppRequestOptions apply(BaseRequestOptions<?> option)
    {
        return (AppRequestOptions)super.apply(option);
    }

    @Override
    public final AppRequestOptions centerCrop()
    {
        return (AppRequestOptions)super.centerCrop();
    }

    @Override
    public final AppRequestOptions clone()
    {
        // The copy keeps this subclass as its runtime type.
        return (AppRequestOptions)super.clone();
    }

    @Override
    public final AppRequestOptions decode(Class<?> class1)
    {
        return (AppRequestOptions)super.decode(class1);
    }

    @Override
    public final AppRequestOptions diskCacheStrategy(DiskCacheStrategy layer)
    {
        return (AppRequestOptions)super.diskCacheStrategy(layer);
    }

    @Override
    public final AppRequestOptions downsample(DownsampleStrategy scaleOption)
    {
        return (AppRequestOptions)super.downsample(scaleOption);
    }

    @Override
    public final AppRequestOptions placeholder(Drawable drawable)
    {
        return (AppRequestOptions)super.placeholder(drawable);
    }

    @Override
    public final AppRequestOptions lock()
    {
        return (AppRequestOptions)super.lock();
    }

    @Override
    public final AppRequestOptions centerInside()
    {
        return (AppRequestOptions)super.centerInside();
    }

    @Override
    public final AppRequestOptions circleCrop()
    {
        return (AppRequestOptions)super.circleCrop();
    }

    @Override
    public final AppRequestOptions fitCenter()
    {
        return (AppRequestOptions)super.fitCenter();
    }

    @Override
    public final AppRequestOptions override(int width, int height)
    {
        // Width and height go straight to the base as the fixed target size; nothing is checked
        // here.
        return (AppRequestOptions)super.override(width, height);
    }

    @Override
    public final AppRequestOptions error(Drawable drawable)
    {
        return (AppRequestOptions)super.error(drawable);
    }

    @Override
    public final AppRequestOptions dontAnimate()
    {
        return (AppRequestOptions)super.dontAnimate();
    }

    @Override
    public final <Y> AppRequestOptions set(Option<Y> key, Y obj)
    {
        // The value type Y must match the option's type, which the compiler checks.
        return (AppRequestOptions)super.set(key, obj);
    }

    @Override
    public final AppRequestOptions signature(Key key) {
        return (AppRequestOptions)super.signature(key);
    }

    @Override
    public final AppRequestOptions skipMemoryCache(boolean z) {
        return (AppRequestOptions)super.skipMemoryCache(z);
    }

}
