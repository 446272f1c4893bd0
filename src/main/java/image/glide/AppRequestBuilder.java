/*
 * Extends Glide's RequestBuilder so that load and option calls return AppRequestBuilder instead of
 * the base type, which keeps the added methods such as withPlaceholder and withDiskCacheStrategy
 * reachable in the middle of a chain. Each override calls the superclass method and casts its
 * result. The cast relies on the base returning either this builder or a clone of it, and clone
 * keeps the runtime class. AppRequestManager.as creates instances through the public constructor,
 * and the download path copies an existing builder through the private one.
 */
package image.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.resource.gif.GifOptions;
import com.bumptech.glide.request.BaseRequestOptions;

import java.io.File;

/**
 * Request builder that returns its own type from every option method.
 */
public final class AppRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType>
{
    /**
     * AppRequestManager.as calls this with itself as the manager, so each builder is tied to the
     * manager that created it.
     */
    public AppRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> class1, Context context)
    {
        super(glide, requestManager, class1, context);
    }

    /**
     * Copies another builder's settings into one with a different transcode class;
     * getDownloadOnlyRequest is its only caller here.
     */
    private AppRequestBuilder(Class<TranscodeType> class1, RequestBuilder<?> other)
    {
        super(class1, other);
    }

    @Override
    public final AppRequestBuilder<TranscodeType> optionalTransform(Transformation<Bitmap> transformation)
    {
        return (AppRequestBuilder<TranscodeType>)super.optionalTransform(transformation);
    }

    @Override
    public final AppRequestBuilder<TranscodeType> autoClone()
    {
        return (AppRequestBuilder<TranscodeType>)super.autoClone();
    }

    @Override
    protected final AppRequestBuilder<File> getDownloadOnlyRequest()
    {
        // Rebuilds this request as a File request, then applies the base class's
        // DOWNLOAD_ONLY_OPTIONS; apply already returns the subclass type, so no extra cast is
        // needed.
        return new AppRequestBuilder<>(File.class, this).apply(DOWNLOAD_ONLY_OPTIONS);
    }



    @Override
    public final AppRequestBuilder<TranscodeType> load(Drawable drawable)
    {
        return (AppRequestBuilder<TranscodeType>)super.load(drawable);
    }

    @Override
    public final AppRequestBuilder<TranscodeType> load(Object obj)
    {
        return (AppRequestBuilder<TranscodeType>)super.load(obj);
    }

    public final AppRequestBuilder<TranscodeType> withDiskCacheStrategy
            (DiskCacheStrategy layer)
    {
        // Not an override: a second name for diskCacheStrategy with the same result.
        return (AppRequestBuilder<TranscodeType>)super.diskCacheStrategy(layer);
    }

    /**
     * Despite the name, only the GIF option is stored here; this does not go through the base
     * dontAnimate, so other settings that call would change stay as they were.
     */
    public final AppRequestBuilder<TranscodeType> dontTransition()
    {
        // Disables animations by setting GifOptions.DISABLE_ANIMATION to true.
        return (AppRequestBuilder<TranscodeType>)super.set(GifOptions.DISABLE_ANIMATION, Boolean.TRUE);
    }

    public final AppRequestBuilder<TranscodeType> withPlaceholder(Drawable drawable)
    {
        // A non-override alias of placeholder with the same result.
        return (AppRequestBuilder<TranscodeType>)super.placeholder(drawable);
    }

    public final AppRequestBuilder<TranscodeType> error(Drawable drawable)
    {
        return (AppRequestBuilder<TranscodeType>)super.error(drawable);
    }

    public final AppRequestBuilder<TranscodeType> withSkipMemoryCache(boolean flag)
    {
        // A non-override alias of skipMemoryCache, passing the flag through unchanged.
        return (AppRequestBuilder<TranscodeType>)super.skipMemoryCache(flag);
    }

    @Override
    public final AppRequestBuilder<TranscodeType> apply(BaseRequestOptions<?> option)
    {
        // getDownloadOnlyRequest depends on this override returning the subclass.
        return (AppRequestBuilder<TranscodeType>)super.apply(option);
    }

    @Override
    public final AppRequestBuilder<TranscodeType> clone()
    {
        // The copy has this subclass as its runtime type, which lets the casts in the other
        // overrides hold when a method returns a clone.
        return (AppRequestBuilder<TranscodeType>)super.clone();
    }

    @Override
    public final AppRequestBuilder<TranscodeType> decode(Class<?> class1)
    {
        return (AppRequestBuilder<TranscodeType>)super.decode(class1);
    }

    @Override
    public final AppRequestBuilder<TranscodeType> diskCacheStrategy(DiskCacheStrategy layer)
    {
        return (AppRequestBuilder<TranscodeType>)super.diskCacheStrategy(layer);
    }

    @Override
    public final AppRequestBuilder<TranscodeType> downsample(DownsampleStrategy scaleOption)
    {
        return (AppRequestBuilder<TranscodeType>)super.downsample(scaleOption);
    }

    @Override
    public final AppRequestBuilder<TranscodeType> placeholder(Drawable drawable)
    {
        return (AppRequestBuilder<TranscodeType>)super.placeholder(drawable);
    }

    @Override
    public final AppRequestBuilder<TranscodeType> lock()
    {
        return (AppRequestBuilder<TranscodeType>)super.lock();
    }

    @Override
    public final AppRequestBuilder<TranscodeType> centerInside()
    {
        return (AppRequestBuilder<TranscodeType>)super.centerInside();
    }

    @Override
    public final AppRequestBuilder<TranscodeType> circleCrop()
    {
        return (AppRequestBuilder<TranscodeType>)super.circleCrop();
    }

    @Override
    public final AppRequestBuilder<TranscodeType> fitCenter()
    {
        return (AppRequestBuilder<TranscodeType>)super.fitCenter();
    }

    @Override
    public final AppRequestBuilder<TranscodeType> override(int width, int height)
    {
        return (AppRequestBuilder<TranscodeType>)super.override(width, height);
    }


    @Override
    public final AppRequestBuilder<TranscodeType> dontAnimate() {
        return (AppRequestBuilder<TranscodeType>)super.dontAnimate();
    }

    @Override
    public final <Y> AppRequestBuilder<TranscodeType> set(Option<Y> key, Y obj) {
        // Y ties the value to its option, so set(GifOptions.DISABLE_ANIMATION, Boolean.TRUE)
        // compiles while a mismatched value does not.
        return (AppRequestBuilder<TranscodeType>)super.set(key, obj);
    }

    @Override
    public final AppRequestBuilder<TranscodeType> signature(Key key) {
        return (AppRequestBuilder<TranscodeType>)super.signature(key);
    }

    @Override
    public final AppRequestBuilder<TranscodeType> skipMemoryCache(boolean z) {
        return (AppRequestBuilder<TranscodeType>)super.skipMemoryCache(z);
    }
}
