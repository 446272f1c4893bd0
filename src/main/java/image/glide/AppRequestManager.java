package image.glide;

import android.content.Context;

import com.bumptech.glide.j_2;
import com.bumptech.glide.l_2;

import lifecycle.ManagerLifecycle;

import request.LoadOptions;

import tree.ManagerTreeNode;

/**
 * Request manager that creates AppRequestBuilder instances and wraps options in AppRequestOptions.
 */
public final class AppRequestManager extends l_2
{
    public AppRequestManager
            (com.bumptech.glide.b_2 glide,
             ManagerLifecycle lifecycle,
             ManagerTreeNode treeNode,
             Context context)
    {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public final void o(LoadOptions requestoptions)
    {
        // Options that are not already AppRequestOptions are copied into a new instance, so this
        // override always hands the base the app type.
        if (requestoptions instanceof AppRequestOptions) {
            super.o(requestoptions);
        } else {
            super.o(new AppRequestOptions().applyOptions(requestoptions));
        }
    }

    @Override
    public final j_2 j()
    {
        // The cast throws ClassCastException if the base returns another builder type.
        return (AppRequestBuilder)super.j();
    }

    @Override
    public final j_2 i(Class class1) {
        // Passes fields a and b, with this manager, into a new builder for the given class.
        return new AppRequestBuilder(a, this, class1, b);
    }
}
