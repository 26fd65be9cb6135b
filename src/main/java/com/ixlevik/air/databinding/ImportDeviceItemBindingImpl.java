/*
 * Builds the typed view fields for an import row. mapBindings gathers seven slots: the root at 0
 * and six id views at 1 to 6. The private constructor casts these in order into
 * ItemImportDeviceBinding's chain of constructors. No variable or observable exists, so a single
 * dirty flag is the only state. invalidateAll sets it, executeBindings clears it, and
 * hasPendingBindings reads it, all under this object's lock.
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
 * Binding for item_import_device. Slot 0 is the root.
 */
public class ImportDeviceItemBindingImpl extends ItemImportDeviceBinding {

    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slot numbers here must match the casts below. For example, macAddressProgress at 4 is
        // cast to ProgressBar at index 4.
        sViewsWithIds.put(R.id.macAddressTv, 1);
        sViewsWithIds.put(R.id.macAddressErrorTv, 2);
        sViewsWithIds.put(R.id.macAddressImg, 3);
        sViewsWithIds.put(R.id.macAddressProgress, 4);
        sViewsWithIds.put(R.id.offlineImg, 5);
        sViewsWithIds.put(R.id.fixIssueBtn, 6);
    }

    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public ImportDeviceItemBindingImpl(@Nullable DataBindingComponent bootstrap, @NonNull View root) {
        // Seven is slot 6 plus one, the array length the private constructor reads.
        this(bootstrap, root, ViewDataBinding.mapBindings(bootstrap, root, 7, sIncludes, sViewsWithIds));
    }

    private ImportDeviceItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields: nothing is observed, and onFieldChange always returns false.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.ProgressBar) bindings[4]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.Button) bindings[6]
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Runs after the dirty field's initializer, which set all 64 bits, so the flag ends as 0x1
        // with a rebind requested.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Any nonzero flag keeps hasPendingBindings true until executeBindings clears it.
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
            // Returns true for every id; nothing is stored.
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // No view is bound, so clearing the flag is all a rebind does.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
