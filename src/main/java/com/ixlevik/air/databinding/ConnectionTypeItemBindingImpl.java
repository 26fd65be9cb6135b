/*
 * Builds the typed view fields for a connection-type row. mapBindings gathers three slots: the
 * root at 0, the name text at 1 and the check image at 2. The private constructor passes these up
 * in that order. No variable or observable exists, so the only state is a dirty flag that
 * invalidateAll sets, executeBindings clears and hasPendingBindings reads under this object's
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
 * Binding for item_connection_type. Slot 0 is the root.
 */
public class ConnectionTypeItemBindingImpl extends ConnectionTypeItemBinding {

    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Each id maps to the slot its view fills. Changing a number here must be matched by the
        // cast at that index.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.typeTv, 1);
        sViewsWithIds.put(R.id.checkImg, 2);
    }

    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public ConnectionTypeItemBindingImpl(@Nullable DataBindingComponent bootstrap, @NonNull View root) {
        // Three is the highest slot plus one, the array length the private constructor indexes
        // into.
        this(bootstrap, root, ViewDataBinding.mapBindings(bootstrap, root, 3, sIncludes, sViewsWithIds));
    }

    private ConnectionTypeItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            , (android.widget.ImageView) bindings[2]
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Leaves flag 0x1 set and a rebind requested, so a new row reports pending bindings until
        // executeBindings runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
            // Returns true for every id, though nothing is kept.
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
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
