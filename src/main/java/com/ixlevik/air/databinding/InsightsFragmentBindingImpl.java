/*
 * Builds the insights fragment binding from an inflated tree that contains one included
 * empty-device layout. mapBindings fills five slots: the root in 0, the loader in 1, the included
 * binding in 2, the tab layout in 3 and the pager in 4. The included binding is registered as
 * contained. Each state call, invalidateAll, hasPendingBindings and executeBindings, also acts on
 * it, because this binding writes to no views itself.
 */
package com.ixlevik.air.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.uhooair.biz.R;

public class InsightsFragmentBindingImpl extends FragmentInsightsBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(5);
        // The root in slot 0 includes R.layout.view_empty_device, which is placed in slot 2, so
        // the id table skips 2.
        sIncludes.setIncludes(0, new String[] {"view_empty_device"}, new int[] {2}, new int[] {R.layout.view_empty_device});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.loader, 1);
        sViewsWithIds.put(R.id.tab_devices, 3);
        sViewsWithIds.put(R.id.pager_devices, 4);
    }
    @NonNull
    private final ConstraintLayout rootLayout;

    public InsightsFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private InsightsFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Casts follow the parent constructor's order: addDevice comes from slot 2 and
        // pagerDevices from slot 4.
        super(bindingComponent, root, 1
            , (com.ixlevik.air.databinding.EmptyDeviceBinding) bindings[2]
            , (android.view.View) bindings[1]
            , (com.ixlevik.air.app.widget.ToggleSwipeViewPager) bindings[4]
            , (com.ixlevik.air.app.widget.CustomTabLayout) bindings[3]
            );
        // Registered right after super and before invalidateAll, which calls
        // addDevice.invalidateAll.
        setContainedBinding(addDevice);
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2L sets the bit one above the single local field passed in the super call.
                mDirtyFlags = 0x2L;
        }
        addDevice.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in addDevice also counts as pending for this binding.
        if (addDevice.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
        // Runs addDevice's pending bindings; resetting the flag above is the only work for this
        // binding's own views.
        ViewDataBinding.executeBindingsOn(this.addDevice);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
