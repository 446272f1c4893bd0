package W;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.MapperSupport;
import androidx.databinding.Observable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;

/**
 * androidx.databinding.ViewDataBinding as the shrunk bindings name it (W.p): they override e/i/k/n
 * and call m/h/q/s/p/d/f/r/j; these map onto the library's executeBindings, hasPendingBindings,
 * invalidateAll, onFieldChange, mapBindings, getColorFromResource, safeUnbox, setRootTag,
 * requestRebind, notifyPropertyChanged, executePendingBindings, setLifecycleOwner and the
 * containing binding.
 *
 * A subclass overrides either the shrunk hook (e/i/k/n) or the library method it stands for
 * (executeBindings/hasPendingBindings/invalidateAll/onFieldChange): each side hands on to the
 * other, so both names reach the one the subclass wrote. (It must write one of the two.)
 */
public abstract class p extends ViewDataBinding {

    protected p(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }

    public static Object[] m(View root, int numBindings, IncludedLayouts includes, SparseIntArray viewsWithIds) {
        return mapBindings(null, root, numBindings, includes, viewsWithIds);
    }

    /** inflateInternal: inflates [layoutId] through the app's data-binding mapper. */
    public static ViewDataBinding j(LayoutInflater inflater, int layoutId, ViewGroup parent, boolean attachToParent, Object bindingComponent) {
        return inflateInternal(inflater, layoutId, parent, attachToParent, bindingComponent);
    }

    public static int h(View view, int colorResId) {
        return getColorFromResource(view, colorResId);
    }

    public static boolean q(Boolean value) {
        return safeUnbox(value);
    }

    public void s(View root) {
        setRootTag(root);
    }

    public void p() {
        requestRebind();
    }

    /** updateLiveDataRegistration(localFieldId, liveData): observe a LiveData the binding reads. */
    public boolean t(int localFieldId, LiveData<?> observable) {
        return updateLiveDataRegistration(localFieldId, observable);
    }

    /** Adapters ask for the rebind after marking an item dirty. */
    @Override
    public void requestRebind() {
        super.requestRebind();
    }

    /** updateRegistration(localFieldId, observable): observe an Observable the binding reads. */
    public boolean u(int localFieldId, Observable observable) {
        return updateRegistration(localFieldId, observable);
    }

    /** notifyPropertyChanged(fieldId). */
    public void d(int fieldId) {
        notifyPropertyChanged(fieldId);
    }

    /** executeBindingsOn(this): an including binding runs this included one's pending bindings inside its own pass. */
    public void f() {
        executeBindingsOn(this);
    }

    private ViewDataBinding containing;

    /** The binding of the layout that includes this one, as set through j. */
    public ViewDataBinding getJ() {
        return containing;
    }

    /** Ties this included binding to the binding that includes it (its rebinds go through it). */
    public void setJ(ViewDataBinding containing) {
        this.containing = containing;
        MapperSupport.contain(this, containing);
    }

    /** setLifecycleOwner under its shrunk name; an override hands on to super.r. */
    public void r(LifecycleOwner owner) {
        super.setLifecycleOwner(owner);
    }

    @Override
    public void setLifecycleOwner(LifecycleOwner owner) {
        r(owner);
    }

    public void e() {
        executeBindings();
    }

    public boolean i() {
        return hasPendingBindings();
    }

    public void k() {
        invalidateAll();
    }

    public boolean n(int localFieldId, int fieldId, Object object) {
        return onFieldChange(localFieldId, fieldId, object);
    }

    /** onFieldChange with n's parameter order, for bindings that override it under that order. */
    protected boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        return false;
    }

    @Override
    protected void executeBindings() {
        e();
    }

    @Override
    public boolean hasPendingBindings() {
        return i();
    }

    @Override
    public void invalidateAll() {
        k();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return n(localFieldId, fieldId, object);
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }
}
