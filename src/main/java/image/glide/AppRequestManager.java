package image.glide;

import android.content.Context;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

/**
 * Request manager that creates AppRequestBuilder instances and wraps options in AppRequestOptions.
 */
public final class AppRequestManager extends RequestManager
{
    public AppRequestManager
            (Glide glide,
             Lifecycle lifecycle,
             RequestManagerTreeNode treeNode,
             Context context)
    {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    protected final synchronized void setRequestOptions(RequestOptions requestoptions)
    {
        // Options that are not already AppRequestOptions are copied into a new instance, so this
        // override always hands the base the app type.
        if (requestoptions instanceof AppRequestOptions) {
            super.setRequestOptions(requestoptions);
        } else {
            super.setRequestOptions(new AppRequestOptions().applyOptions(requestoptions));
        }
    }

    @Override
    public final AppRequestBuilder<Drawable> asDrawable()
    {
        // The cast throws ClassCastException if the base returns another builder type.
        return (AppRequestBuilder<Drawable>)super.asDrawable();
    }

    @Override
    public final <ResourceType> AppRequestBuilder<ResourceType> as(Class<ResourceType> class1) {
        // Passes the Glide instance and the context, with this manager, into a new builder for the
        // given class.
        return new AppRequestBuilder<>(glide, this, class1, context);
    }
}
