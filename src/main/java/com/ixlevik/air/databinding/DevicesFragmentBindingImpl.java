/*
 * Constructs the devices screen binding. The slot table places the loader, pager and tabs at slots
 * 1, 3 and 4. The empty-device layout included under the root fills slot 2 with its own binding.
 * The constructor registers that child before the first invalidate. invalidateAll,
 * hasPendingBindings and executeBindings each forward to the child, so its state is folded into
 * this binding's.
 */
package com.ixlevik.air.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.uhooair.biz.R;

public class DevicesFragmentBindingImpl extends FragmentDevicesBinding {

    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Five slots: the root at 0, then the four entries listed.
        sIncludes = new IncludedLayouts(5);
        sIncludes.setIncludes(0, 
            new String[] {"view_empty_device"},
            new int[] {2},
            new int[] {R.layout.view_empty_device});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.loader, 1);
        sViewsWithIds.put(R.id.pager_devices, 3);
        sViewsWithIds.put(R.id.tab_devices, 4);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public DevicesFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bootstrap, @NonNull View root) {
        this(bootstrap, root, ViewDataBinding.mapBindings(bootstrap, root, 5, sIncludes, sViewsWithIds));
    }
    private DevicesFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count is 1, with four cast slots; the child binding is the first
        // argument.
        super(bindingComponent, root, 1
            , (com.ixlevik.air.databinding.EmptyDeviceBinding) bindings[2]
            , (android.view.View) bindings[1]
            , (com.ixlevik.air.app.widget.ToggleSwipeViewPager) bindings[3]
            , (com.ixlevik.air.app.widget.CustomTabLayout) bindings[4]
            );
        // Must follow super, which sets addDevice, and precede invalidateAll, which calls into it.
        setContainedBinding(addDevice);
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites all bits with bit 1; any nonzero value keeps the binding pending.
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
        // A pending child makes this binding pending too.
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
        // Nothing is bound here beyond running the child's bindings.
        executeBindingsOn(addDevice);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
