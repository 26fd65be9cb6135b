/*
 * Builds the typed view fields for the import screen. mapBindings gathers five slots: the root
 * ConstraintLayout at 0, then the loader, progress text, progress bar and device list at 1 to 4.
 * The private constructor casts these in that order. No variable or observable exists, so the only
 * state is a dirty flag that invalidateAll sets and executeBindings clears, under this object's
 * lock.
 */
package com.ixlevik.air.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.uhooair.biz.R;

/**
 * Binding for activity_import_device (its root carries the layout-v21 tag). Slot 0 is the root.
 */
public class ImportingDevicesBindingImpl extends ImportingDevicesBinding {

    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Each id maps to the slot its view fills; the constructor reads the same indexes.
        sViewsWithIds.put(R.id.loader, 1);
        sViewsWithIds.put(R.id.importingTv, 2);
        sViewsWithIds.put(R.id.importProgressBar, 3);
        sViewsWithIds.put(R.id.devicesRecyclerView, 4);
    }

    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public ImportingDevicesBindingImpl(@Nullable DataBindingComponent bootstrap, @NonNull View root) {
        // Five is slot 4 plus one, the array length mapBindings returns.
        this(bootstrap, root, ViewDataBinding.mapBindings(bootstrap, root, 5, sIncludes, sViewsWithIds));
    }

    private ImportingDevicesBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The loader slot is cast only to View, so any view type in the layout fits there.
        super(bindingComponent, root, 0
            , (android.view.View) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.ProgressBar) bindings[3]
            , (androidx.recyclerview.widget.RecyclerView) bindings[4]
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // The plain tag read by mapBindings is cleared, and setRootTag then records this binding
        // on the root view.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets the single flag bit 0x1; the constructor's call leaves every new binding
                // with a rebind pending.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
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
        // No view is bound, so clearing the flag completes the rebind.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
