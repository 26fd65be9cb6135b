/*
 * Turns an inflated building list view tree into the binding. A static slot table maps view ids
 * and the included toolbar layout to array indexes, and the base class fills that array from the
 * root. The private constructor then casts each slot into the parent's fields. One dirty-flag word
 * marks a pending rebind. invalidateAll and executeBindings also forward to the toolbar binding,
 * so both refresh together.
 */
package com.ixlevik.air.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.uhooair.biz.R;

public class BuildingListFragmentBindingImpl extends BuildingListFragmentBinding {

    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slot 2 receives the binding of the toolbar layout that is included under slot 0, the
        // root.
        sIncludes = new IncludedLayouts(6);
        sIncludes.setIncludes(0, 
            new String[] {"toolbar_center_text"},
            new int[] {2},
            new int[] {R.layout.toolbar_center_text});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.loader, 1);
        sViewsWithIds.put(R.id.addNewBldgBtn, 3);
        sViewsWithIds.put(R.id.bldgRecyclerView, 4);
        sViewsWithIds.put(R.id.nextBtn, 5);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public BuildingListFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bootstrap, @NonNull View root) {
        // The array has 6 slots; for example, the view with id addNewBldgBtn lands at index 3, as
        // the table above puts it.
        this(bootstrap, root, ViewDataBinding.mapBindings(bootstrap, root, 6, sIncludes, sViewsWithIds));
    }
    private BuildingListFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast index must match the slot table, or construction throws ClassCastException.
        super(bindingComponent, root, 1
            , (android.widget.Button) bindings[3]
            , (androidx.recyclerview.widget.RecyclerView) bindings[4]
            , (android.view.View) bindings[1]
            , (android.widget.Button) bindings[5]
            , (com.ixlevik.air.databinding.ToolbarCenterTextBinding) bindings[2]
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setContainedBinding(toolbarBinding);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Any nonzero value makes hasPendingBindings return true until executeBindings
                // clears it.
                mDirtyFlags = 0x2L;
        }
        toolbarBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the toolbar counts here even when this binding's own flags are zero.
        if (toolbarBinding.hasPendingBindings()) {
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
        executeBindingsOn(toolbarBinding);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
