/*
 * Builds the list bottom sheet's binding from an inflated view tree: the static tables tell
 * mapBindings where the included toolbar and the list sit, the constructor pulls them out of the
 * returned array, and the binding methods keep one dirty-flag word while passing each call on to
 * the toolbar's binding. The layout has no variables of its own, so a rebind only rebinds the
 * toolbar.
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
 * Binding for bottom_sheet_list. Slot 0 is the root, slot 1 the included toolbar.
 */
public class ToolbarRecyclerBindingImpl extends ToolbarRecyclerBinding {

    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = new IncludedLayouts(3);
        sIncludes.setIncludes(0,
            new String[] {"toolbar_center_text"},
            new int[] {1},
            new int[] {R.layout.toolbar_center_text});
        sViewsWithIds = new SparseIntArray();
        // The RecyclerView is found by its id and stored in slot 2, the index the private
        // constructor casts to RecyclerView.
        sViewsWithIds.put(R.id.recyclerView, 2);
    }

    @NonNull
    private final android.widget.LinearLayout rootLayout;

    public ToolbarRecyclerBindingImpl(@Nullable DataBindingComponent bootstrap, @NonNull View root) {
        this(bootstrap, root, ViewDataBinding.mapBindings(bootstrap, root, 3, sIncludes, sViewsWithIds));
    }

    private ToolbarRecyclerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (com.ixlevik.air.databinding.ToolbarCenterTextBinding) bindings[1]
            , (androidx.recyclerview.widget.RecyclerView) bindings[2]
            );
        // Links the included toolbar binding to this one; invalidateAll, hasPendingBindings and
        // executeBindings below all pass through to it as well.
        setContainedBinding(toolbar);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        // The root's tag is cleared first, then setRootTag ties the root view to this binding.
        setRootTag(root);
        // Marks everything dirty and requests a rebind, so the first frame binds the toolbar.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Any non-zero value makes hasPendingBindings report true until executeBindings
                // clears it.
                mDirtyFlags = 0x2L;
        }
        toolbar.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (toolbar.hasPendingBindings()) {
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
        executeBindingsOn(toolbar);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
